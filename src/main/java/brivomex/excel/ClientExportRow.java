/*
 * Holds one client's exported fields as plain values, one private field per value with a getter
 * and setter each. Setters store what they are given with no checks, trimming or conversion. Apart
 * from the int id, every field is a String that stays null until set.
 */
package brivomex.excel;

public class ClientExportRow {
	
	/**
	 * Defaults to 0 until setId is called, so a row that was never given an id reports 0.
	 */
	private int id;
 
	/**
	 * The fields from name through pan follow the order of the columns that Import.importClients
	 * reads (indexes 0 to 17). Keeping this order lets an exported row line up with the import
	 * layout.
	 */
	private String name;
	
	/**
	 * Like the other String fields, this holds whatever text the caller set, and that can be null
	 * or empty.
	 */
	private String contact;

	private String tin;
	
	private String email;
		
	private String phone;
	
	/**
	 * The billing and shipping address parts are kept as separate Strings, so nothing here links
	 * city, state and country together.
	 */
	private String billingAddress;
	
	private String billingZip;

	private String billingCity;
	
	private String billingState;

	private String billingCountry;
	
	private String shippingAddress;
	
	private String shippingZip;

	private String shippingCity;
	
	private String shippingState;

	private String shippingCountry;

	private String details;
		
	private String gstin;
	
	private String pan;

	/**
	 * Held as a String rather than a number, so any formatting or rounding is already done by
	 * whoever sets it.
	 */
	private String grandTotal;

	public void setId(int id){
		this.id = id;		
	}
	
	public int getId(){
		return this.id;
	}

	public void setName(String name){
		this.name = name;		
	}
	
	public String getName(){
		return this.name;
	}

	public void setContact(String contact){
		this.contact = contact;		
	}
	
	public String getContact(){
		return this.contact;
	}

	public void setTin(String tin){
		this.tin = tin;		
	}
	
	
	public String getTin(){
		return this.tin;
	}

	public void setEmail(String email){
		this.email = email;		
	}
	
	public String getEmail(){
		return this.email;
	}

	public void setPhone(String phone){
		this.phone = phone;		
	}
	
	public String getPhone(){
		return this.phone;
	}

	public void setBillingAddress(String billingAddress){
		this.billingAddress = billingAddress;		
	}
	
	public String getBillingAddress(){
		return this.billingAddress;
	}

	public void setBillingZip(String billingZip){
		this.billingZip = billingZip;		
	}
	
	public String getBillingZip(){
		return this.billingZip;
	}

	public void setBillingCity(String billingCity){
		this.billingCity = billingCity;		
	}
	
	public String getBillingCity(){
		return this.billingCity;
	}
	
	public void setBillingState(String billingState){
		this.billingState = billingState;		
	}
	
	public String getBillingState(){
		return this.billingState;
	}
	
	public void setBillingCountry(String billingCountry){
		this.billingCountry = billingCountry;		
	}
	
	public String getBillingCountry(){
		return this.billingCountry;
	}

	public void setShippingAddress(String shippingAddress){
		this.shippingAddress = shippingAddress;		
	}
	
	public String getShippingAddress(){
		return this.shippingAddress;
	}

	public void setShippingZip(String shippingZip){
		this.shippingZip = shippingZip;		
	}
	
	public String getShippingZip(){
		return this.shippingZip;
	}

	public void setShippingCity(String shippingCity){
		this.shippingCity = shippingCity;		
	}
	
	public String getShippingCity(){
		return this.shippingCity;
	}
	
	public void setShippingState(String shippingState){
		this.shippingState = shippingState;		
	}
	
	public String getShippingState(){
		return this.shippingState;
	}
	
	public void setShippingCountry(String shippingCountry){
		this.shippingCountry = shippingCountry;		
	}
	
	public String getShippingCountry(){
		return this.shippingCountry;
	}

	public void setDetails(String details){
		this.details = details;		
	}
	
	public String getDetails(){
		return this.details;
	}
	
	public void setGstin(String gstin){
		this.gstin = gstin;		
	}
	
	public String getGstin(){
		return this.gstin;
	}
	
	public void setPan(String pan){
		this.pan = pan;		
	}
	
	public String getPan(){
		return this.pan;
	}
	
	public void setGrandTotal(String grandTotal){
		this.grandTotal = grandTotal;		
	}
	
	public String getGrandTotal(){
		return this.grandTotal;
	}


}
