// Stand-in for the Tencent Open SDK (QQ Connect), which is not available to this build.

package com.tencent.tauth;

public class UiError
{
}
