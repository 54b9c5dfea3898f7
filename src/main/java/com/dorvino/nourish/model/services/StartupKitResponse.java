/*
 * Wraps the single StartupKit object that Gson reads from the "startup_kit" key of a response; the
 * getter, setter and toString only pass that object through.
 */
package com.dorvino.nourish.model.services;

import com.dorvino.nourish.model.provider.StartupKit;
import com.google.gson.annotations.SerializedName;

public class StartupKitResponse {

    @SerializedName("startup_kit")
    private StartupKit startupKit;

    public StartupKit getStartupKit() {
        return startupKit;
    }

    public void setStartupKit(StartupKit startupKit) {
        this.startupKit = startupKit;
    }

    @Override
    public String toString() {
        return "StartupKitResponse{" +
                "startupKit=" + startupKit +
                '}';
    }
}
