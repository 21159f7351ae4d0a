// Stand-in for JPush: there is no push service here; setAlias only logs the alias and reports success.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        Log.i("JPushInterface", "alias " + alias);
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
