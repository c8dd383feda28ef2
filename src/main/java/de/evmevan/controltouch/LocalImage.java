package de.evmevan.controltouch;

import java.io.Serializable;

//
//  One custom image of a profile (<limage> in the profile XML)
//

public class LocalImage implements Serializable {
    private static final long serialVersionUID = 1L;

    public int identifier;
    public String localName;
    public int profile;
    public int version;
    public int type;
    public String URL;
    public boolean fc;
}
