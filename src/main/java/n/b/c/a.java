/*
 * An Application subclass that adds nothing to its base class.
 */
package n.b.c;

import android.app.Application;

public class a extends Application {
}
