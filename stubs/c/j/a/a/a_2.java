// Stand-in for an unidentified library the launcher calls at start with its package name and context: does nothing.
package c.j.a.a;

import android.content.Context;

public class a_2 {

    public static void a(String packageName) {
    }

    public static void a(Context context) {
    }
}
