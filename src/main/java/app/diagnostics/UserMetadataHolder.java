/*
 * Holds one UserMetadata reference, set at construction and never reassigned.
 */
package app.diagnostics;

import app.metadata.UserMetadata;

public final class UserMetadataHolder {

  private final UserMetadata userMetadata;

  public UserMetadataHolder(UserMetadata userMetadata) {

    this.userMetadata = userMetadata;
  }
}
