// Stand-in for the Baidu passport (sapi2) SDK's NoProguard marker, which the SDK's own views
// implement so their members survive obfuscation.
package com.baidu.sapi2;

public interface NoProguard {
}
