package com.zallavia.client.improve.bean;

/**
 * A notice of the seller on a listing. Only the type is referenced (a field of NewTicketDetail),
 * so it has no members.
 */
public class SelfNotice {
}
