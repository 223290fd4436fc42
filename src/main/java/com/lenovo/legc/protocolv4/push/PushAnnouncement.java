package com.lenovo.legc.protocolv4.push;

/**
 * A pushed announcement.
 */
public class PushAnnouncement extends PushObject {

}
