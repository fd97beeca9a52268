package com.soldanor.hogwarts.parentFragments.models;

import java.util.ArrayList;
import java.util.Date;

/**
 * A fee, or a category of fees, to be paid together. id is what the payment is recorded against:
 * the fee's own id, or a category's fee ids joined with commas. status true means paid.
 */
public class FeeCategory {
    public String id;
    public String category;
    public boolean status;
    public Date dueDate;
    public double amount;
    public ArrayList<FeeModel> feeDetails;

    public FeeCategory(String id, String category, boolean status, Date dueDate, double amount, ArrayList<FeeModel> feeDetails) {
        this.id = id;
        this.category = category;
        this.status = status;
        this.dueDate = dueDate;
        this.amount = amount;
        this.feeDetails = feeDetails;
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public double getAmount() {
        return amount;
    }

    public static class FeeModel {
        public String id;
        public String description;
        public double amount;

        public FeeModel(String id, String description, double amount) {
            this.id = id;
            this.description = description;
            this.amount = amount;
        }
    }
}
