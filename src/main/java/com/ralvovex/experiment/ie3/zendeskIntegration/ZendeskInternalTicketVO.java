/*
 * Carries one ticket's summary in public fields and orders tickets by lastUpdate, so an ascending
 * sort puts the oldest update first.
 */
package com.ralvovex.experiment.ie3.zendeskIntegration;

import java.util.Date;

public class ZendeskInternalTicketVO implements Comparable<ZendeskInternalTicketVO> {

    public String ticketId;
    public String lastCommentDate;
    public String lastCommentTime;
    public Date lastUpdate;
    public int commentCount;
    public String lastCommentText;
    public String ticketTitle;
    public String ticketStatus;

    public String lastSupportUsername;

    @Override
    public int compareTo(ZendeskInternalTicketVO another) {
        // Both lastUpdate values must be non-null.
        return this.lastUpdate.compareTo(another.lastUpdate);
    }
}
