/*
 * Wraps the rows of reservations that the all-reservations list parses and shows.
 */
package com.yk2020.rbtuser.main.model;

import java.util.List;

public class MyReservationResult {
    private List<MyReservation> rows;

    public List<MyReservation> getRows() {
        return rows;
    }
}
