package com.miroria.app.workstats.nlaudit;

import java.sql.Date;

/**
 * The audit flags found for one record: its id, category and date, the type of the flags
 * raised, how many were raised and the code of the last one.
 */
class FlagSink
{
    private int id;
    private int categoryId;
    private Date date;
    private int typeId;
    private int quantity;
    private int amount;

    /** Records the type (1 or 2) of the flags raised. */
    void setCategory(int type) { typeId = type; }

    /** Records one raised flag. */
    void setFlag(int code)
    {
        quantity++;
        amount = code;
    }

    void setId(int id) { this.id = id; }
    int getId() { return id; }
    void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    int getCategoryId() { return categoryId; }
    void setDate(Date date) { this.date = date; }
    Date getDate() { return date; }
    int getTypeId() { return typeId; }
    int getQuantity() { return quantity; }
    int getAmount() { return amount; }
}
