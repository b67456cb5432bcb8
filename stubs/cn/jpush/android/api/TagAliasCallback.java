/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback (not served by any registry): told the
 * outcome of JPushInterface.setAliasAndTags; code 0 means the alias and tags were set.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
