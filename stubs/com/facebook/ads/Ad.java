// Stand-in for Facebook Audience Network (not served): plain; every load reports no fill.
package com.facebook.ads;

public interface Ad {

    void destroy();
}
