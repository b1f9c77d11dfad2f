// Stand-in for a helper library that the launcher calls under a shrunk name and that is not
// served: it keeps the values it is given and shows nothing.
package f.a.a;

import android.app.Activity;
import android.content.Context;

public class a {
    private static a instance;
    private int f, g, h;

    public static a l(Context context) {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    public void f(int value) {
        f = value;
    }

    public void g(int value) {
        g = value;
    }

    public void h(int value) {
        h = value;
    }

    public void e() {
    }

    public static void k(Activity activity) {
    }
}
