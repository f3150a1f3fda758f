// Stand-in for JPush's JPushInterface (a push service), which no registry serves: the extra keys of an opened
// notification, and an alias/tags registration that always succeeds (code 0), its tags kept in memory.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public final class JPushInterface {
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static Set<String> tags;

    private JPushInterface() {
    }

    /** null 表示该项不变。结果在主线程回调。 */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (tags != null) {
            JPushInterface.tags = new LinkedHashSet<>(tags);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    /** 最近登记的标签。 */
    public static Set<String> getTags() {
        return tags;
    }
}
