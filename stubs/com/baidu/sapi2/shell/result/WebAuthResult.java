// Stand-in for the Baidu passport (sapi2) SDK's result of its web check.
package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;

public class WebAuthResult extends SapiResult {
}
