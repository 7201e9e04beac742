/*
 * Holds one guide step as an immutable value: a scene plus two int resource ids. Equality, hashing
 * and the text form all cover the same three fields.
 */
package app.pritanix.guide;

/**
 * One step of a guide: the [scene] to play, and the [title] + [body] string resource ids.
 */
public final class GuideStep {

  public final GuideScene scene;

  public final int title;

  public final int body;

  public GuideStep(GuideScene scene, int title, int body) {
    super();
    // Forces a NullPointerException for a null scene. Title and body are plain ints and are not
    // checked.
    scene.getClass();
    this.scene = scene;
    this.title = title;
    this.body = body;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GuideStep)) return false;
    GuideStep step = (GuideStep) o;
    if (scene != step.scene) return false;
    if (this.title != step.title) return false;
    return this.body == step.body;
  }

  @Override
  public final int hashCode() {
    int scene = this.scene.hashCode();
    int title = Integer.hashCode(this.title);
    // This computes (scene*31 + title)*31 + body, because Integer.hashCode returns the int itself.
    // With a scene hash of 1, title 2 and body 3 it gives (31+2)*31+3 = 1026. The scene's hash is
    // the enum's identity hash, so the result can differ between runs.
    return Integer.hashCode(this.body) + (title + (scene * 31)) * 31;
  }

  @Override
  public final String toString() {
    return "GuideStep(scene=" + this.scene + ", title=" + this.title + ", body=" + this.body + ")";
  }
}
