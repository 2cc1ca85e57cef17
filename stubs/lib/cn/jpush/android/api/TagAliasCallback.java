// Stand-in for the push service SDK's TagAliasCallback (cn.jpush.android.api), written from the app's own
// callers: code 0 means the alias and tags were set.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
