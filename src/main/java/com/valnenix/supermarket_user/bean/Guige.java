/*
 * Carries one specification of a goods item: its text, its speicficationId, and three double
 * values: discount, price and price2. Each field is read and written through its own getter and
 * setter with no validation, so the doubles stay at 0.0 until they are set.
 */
package com.valnenix.supermarket_user.bean;

public class Guige {

    private double  discount;

    private String  specification;

    private double  price2;

    private double  price;

    private String  speicficationId;


    public double getPrice(){
        return price;
    }

    public void setPrice(double price){
        this.price=price;
    }

    public String getSpeicficationId(){
        return speicficationId;
    }
    public void setSpeicficationId(String speicficationId){
        this.speicficationId=speicficationId;
    }

    public String getSpecification(){
        return specification;
    }

    public void setSpecification(String specification){
        this.specification= specification;
    }

    public double  getPrice2(){
        return  price2;
    }

    public void setPrice2(double price2){
        this.price2 = price2;
    }

    public double getDiscount(){
        return discount;
    }

    public void setDiscount(double discount){
        this.discount = discount;
    }


}
