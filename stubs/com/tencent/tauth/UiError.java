// Stand-in for the Tencent Open SDK (QQ Connect), which is not available to this build.

package com.tencent.tauth;

public class UiError
{
    private final String errorMessage;

    public UiError(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString()
    {
        return errorMessage;
    }
}
