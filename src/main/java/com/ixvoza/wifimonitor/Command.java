/*
 * Action contract: execute runs the action, and requiredPrivilege says whether admin rights are
 * required or optional.
 */
package com.ixvoza.wifimonitor;

public interface Command 
{
    void execute();

    Privilege requiredPrivilege();

    public enum Privilege
    {
        ADMIN_ONLY,
        ADMIN_OPTIONAL

    }
}
