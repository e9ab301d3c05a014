/*
 * Groups the fields for opening a new ticket; unset strings stay null and testTag stays false.
 */
package com.ralvovex.experiment.ie3.zendeskIntegration;

public class ZendeskTicketCreationDataVO {

    public String subject;
    public String message;
    public String[] attachments;
    public String userTag;
    public boolean testTag;
    public String userId;
    public String deviceInfo;
    public String requestType;
    public String lang;

}
