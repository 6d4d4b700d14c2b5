// Stand-in for the Tencent Open SDK (QQ Connect), which is not available to this build.

package com.tencent.open;

public class HttpStatusException extends Exception
{
}
