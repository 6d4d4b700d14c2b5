/*
 * Five SDK entry points, each taking a key and a data string and returning an int.
 */
package com.lanveria.entity.common;

public interface IThirdPartySdk
{
    int login(String key, String data);

    int pay(String key, String data);

    int friend(String key, String data);

    int Share(String key, String data);

    int logout(String key, String data);
}
