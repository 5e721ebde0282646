/*
 * Carries an update check reply: the IsUpdated flag as text and the UpdateUrl.
 */
package com.quasaria.eggplant.base.entity;

public class UpdateVer {
    public String IsUpdated;

    public String UpdateUrl;

}
