package com.miroria.app.plist.interfaces;

import com.miroria.api.data.RecordTree;

/** The record tree of an exam ordered by the RIS, with the order's details for the reply. */
class ExamRecord extends RecordTree
{
    final RISOrder owner;
    final String orderId;
    String accession;
    final String userName;
    final String orderDetail;
    final String orderRemark;

    ExamRecord(RISOrder owner, String orderId, String accession, String userName, String orderDetail, String orderRemark)
    {
        super();
        this.owner = owner;
        this.orderId = orderId;
        this.accession = accession;
        this.userName = userName;
        this.orderDetail = orderDetail;
        this.orderRemark = orderRemark;
    }

    /** Gives a new exam the order's accession number. */
    void setAccession(String accession)
    {
        this.accession = accession;
        store(RISOrder.STRINGS[6], accession, null);
    }
}
