/*
 * Holds form and custom-field ids as public longs, each zero until assigned.
 */
package com.ralvovex.experiment.ie3.zendeskIntegration;

public class ZendeskTicketCreationZendeskDataVO {

    public long ticketFormId;
    public long priorityFieldId;
    public long deviceInfoFieldId;
    public long userIdFieldId;
    public long userTagIdFieldId;

}
