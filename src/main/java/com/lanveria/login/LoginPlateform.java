package com.lanveria.login;

public class LoginPlateform
{
    public static LoginPlateform instance = new LoginPlateform();

    public void lenovoLogin()
    {
    }

    public void qihu360Login()
    {
    }
}
