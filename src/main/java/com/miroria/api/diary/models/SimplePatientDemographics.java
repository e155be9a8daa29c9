/*
 * Wraps a SimplePatient with contact details (address, town, postcode, phone, email) and insurance
 * details, all strings that default to empty. Constructors create a fresh patient, build one from
 * identity fields, or take a given patient by reference. The full constructor goes through setAll,
 * which stores the patient and then calls set for the contact fields. The insurance fields have
 * only their own setters and stay empty unless set.
 */
package com.miroria.api.diary.models;

import java.util.Date;

public class SimplePatientDemographics 
{

	private SimplePatient patient;
	private String address		=	"";
	private String town			=	"";
	private String postcode		=	"";
	private String telNumber	=	"";
	private String emailAddress	=	"";
	private String insurance	=	"";
	private String insuranceno	=	"";
	
	public SimplePatientDemographics() 
	{
		// Starts with an empty patient, so getPatient does not return null after this constructor.
		this.patient = new SimplePatient();
	}
	
	public SimplePatientDemographics(String surname,String firstnames,Date dob,long id,String hospitalPid)
	{
		this.patient = new SimplePatient(surname,firstnames,dob,id,hospitalPid);
	}
	
	public SimplePatientDemographics(SimplePatient patient)
	{
		// Keeps the given patient object itself, so later changes to it show through here; a null
		// patient is stored as is.
		this.patient = patient;
	}
	
	public SimplePatientDemographics(	SimplePatient patient,
										String address,String town,String postcode,
										String telNumber,String emailAddress	)
	{
		setAll(patient,address,town,postcode,telNumber,emailAddress);
	}

	public void setPatient(SimplePatient patient)
	{
		this.patient = patient;
	}
	
	private void setAll(SimplePatient patient, String address, String town, String postcode, String telNumber, String emailAddress) 
	{
		this.patient = patient;
		this.set(address,town,postcode,telNumber,emailAddress);
	}

	/**
	 * Replaces only the five contact fields; the patient and insurance values stay unchanged.
	 */
	public void set(String address, String town, String postcode, String telNumber, String emailAddress) 
	{
		this.address = address;
		this.town = town;
		this.postcode = postcode;
		this.telNumber = telNumber;
		this.emailAddress = emailAddress;
	}
	
	public SimplePatient getPatient()
	{
		return this.patient;
	}


	public String getAddress() 
	{
		return address;
	}

	public String getTown() 
	{
		return town;
	}

	public String getPostcode() 
	{
		return postcode;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}

	public String getTelNumber() 
	{
		return telNumber;
	}
	
	public void setAddress(String address) 
	{
		this.address = address;
	}

	public void setTown(String town) 
	{
		this.town = town;
	}

	public void setPostcode(String postcode) 
	{
		this.postcode = postcode;
	}

	public void setTelNumber(String telNumber) 
	{
		this.telNumber = telNumber;
	}

	public void setEmailAddress(String emailAddress) 
	{
		this.emailAddress = emailAddress;
	}
	
	public void setInsurance(String insurance)
	{
		this.insurance=insurance;
	}
	
	public String getInsurance()
	{
		return this.insurance;
	}
	public void setInsuranceno(String insuranceno) {
		this.insuranceno = insuranceno;
	}
	
	public String getInsuranceno() {
		return insuranceno;
	}
	
}
