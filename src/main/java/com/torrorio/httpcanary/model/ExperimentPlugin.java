package com.torrorio.httpcanary.model;

import java.util.List;

/**
 * A plugin offered by the server, as its JSON describes it; db.Plugin.createExperimentPlugin
 * turns it into an installed plugin.
 */
public class ExperimentPlugin {

    public String id;
    public String name;
    public int audience;
    public String description;
    public List<String> permissions;
    public String implementation;
    public String version;
}
