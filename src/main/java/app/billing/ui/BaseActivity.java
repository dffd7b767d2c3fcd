/*
 * Empty abstract AppCompatActivity base with no members of its own.
 */
package app.billing.ui;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
}
