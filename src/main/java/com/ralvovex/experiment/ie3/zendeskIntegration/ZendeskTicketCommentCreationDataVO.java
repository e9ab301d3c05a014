/*
 * Holds a ticket id, text and attachment strings for adding a comment.
 */
package com.ralvovex.experiment.ie3.zendeskIntegration;

public class ZendeskTicketCommentCreationDataVO {

    public String ticketId;
    public String commentText;
    public String[] attachments;

}
