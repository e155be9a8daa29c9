package com.miroria.app.workstats.nlaudit;

import java.sql.Date;

/**
 * What the NL audit writes for one record besides its flags: name, status, whether its id
 * and category are seen for the first time, the stored date, and the flag messages.
 */
class AuditRecord
{
    private final StringBuffer comment = new StringBuffer();
    private String name;
    private int status;
    private int newId;
    private int newCategory;
    private Date queryDate;
    private FlagSink flags;

    void addMessage(String message)
    {
        if (comment.length() > 0)
            comment.append("; ");
        comment.append(message);
    }

    String getComment() { return comment.toString(); }
    void setName(String name) { this.name = name; }
    String getName() { return name; }
    void setStatus(int status) { this.status = status; }
    int getStatus() { return status; }
    void setNewId(int newId) { this.newId = newId; }
    int getNewId() { return newId; }
    void setNewCategory(int newCategory) { this.newCategory = newCategory; }
    int getNewCategory() { return newCategory; }
    void setQueryDate(Date date) { queryDate = date; }
    /** @return the stored date as yyyy-mm-dd, or null */
    String getQueryDate() { return queryDate == null ? null : queryDate.toString(); }
    void setFlags(FlagSink flags) { this.flags = flags; }
    /** @return the code of the last flag raised */
    int getStatusCode() { return flags.getAmount(); }
    /** @return the type of the flags raised */
    int getStatusType() { return flags.getTypeId(); }
    Date getStatusDate() { return flags.getDate(); }
}
