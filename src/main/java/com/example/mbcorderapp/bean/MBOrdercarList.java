/*
 * Holds a car list reply, made of a success flag, a message and the OrderCars array mapped to
 * MBOrdercar objects. It can also narrow that list in place to the cars of one type name.
 */
package com.example.mbcorderapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

//网络接口返回结构

public class MBOrdercarList implements Serializable {
	public MBOrdercarList() {
		
	}

	private static final long serialVersionUID = -554759166219238472L;
	@JsonProperty("success")
	boolean success;
	
	@JsonProperty("message")
	String message;
	
	@JsonProperty("OrderCars")
	private List<MBOrdercar> OrderCars;
	
	public boolean Success(){
		return this.success;
	}
	
	public List<MBOrdercar> getOrderCars() {
		return this.OrderCars;
	}
	
	/*
	  从OrderCars里面 筛选出 车型名称 = _CarType 参数的 车辆
	  @param _CarType 车型名称
	*/
	public void getFilterOrdercars(String _CarType) {
		// Builds a new list instead of removing entries while iterating, which keeps the original
		// order. The call needs OrderCars to be non-null and each car to have a non-null type
		// name.
		List<MBOrdercar> filtercars = new ArrayList<MBOrdercar>();
		 
		for (int i = 0; i < OrderCars.size(); i++) {
			 
			if (OrderCars.get(i).getCartypename().equals(_CarType)) {
				filtercars.add(OrderCars.get(i));
			}
			
		}
		
		// Replaces the stored list, so the cars left out are gone for later calls. A name that
		// matches nothing leaves an empty list, not null.
		OrderCars  = filtercars; 
	 
	}

   
}
