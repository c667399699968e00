/*
 * Exercises the card middleware from the command line. It lists the reader terminals, checks for a
 * card in the first one and opens a channel to it. It then verifies a local PIN and a global PIN
 * over that channel and prints each result. Any exception along the way is printed and ends the
 * run.
 */
package com.dalvoria.testing;

import com.dalvoria.middleware.beans.piv.CredentialKeys;
import com.dalvoria.middleware.core.common.CardComm;
import com.dalvoria.middleware.wrapper.piv.MiddleWareServerCardreader;
import com.dalvoria.middleware.wrapper.piv.MiddleWareServerCardreaderImpl;

import java.util.List;

import javax.smartcardio.CardChannel;

public class TestingCardReader {
	public static void main(String[] args) {
		
	try{
	       
	        CardComm cardComm= new CardComm();
	    	MiddleWareServerCardreader mws=new MiddleWareServerCardreaderImpl();
	        List<String> terminalNames=mws.getTerminalsList();
	        System.out.println("Terminal Name ************************::"+terminalNames);
	       
	      
	       // Only the first terminal is used. An empty list makes get(0) throw, which the catch
	       // below reports.
	       boolean cardPresent = cardComm.isCardpresent(terminalNames.get(0));
	       System.out.println(cardPresent);
	      
	       // Both PIN checks are passed this same channel, so it must be opened before them.
	       CardChannel channel =cardComm.startComm(terminalNames.get(0));
	       System.out.println("Channel ::::::::::::::::::::::::" +channel);
	           
	       
	               CredentialKeys credKeys=new CredentialKeys();
	               credKeys.setAdminKey("101112131415161718191A1B1C1D1E1F");
	               credKeys.setEncKey("707172737475767778797A7B7C7D7E7F");
	               credKeys.setMacKey("606162636465666768696A6B6C6D6E6F");
	               credKeys.setDekKey("808182838485868788898A8B8C8D8E8F");
	               credKeys.setCardManagerAid("A0000001510001");
	               System.out.println(":::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
	      
	               
	       
	
	               boolean verLocPin=mws.verifyLocalPin(channel, "123456");
	       System.out.println("Verify local pin if it verify successfully  it returns true ************************"+verLocPin);
	       
	   	
	   	// Runs after the local PIN check whatever that check returned.
	   	boolean verGloPin=mws.verifyGlobalPin(channel, "12345678");
	   	System.out.println("Verify GlobalPin if it verify successfully  it returns true ************************ "+verGloPin);
	   	
		}catch(Exception e){
			e.printStackTrace();
		}

		
	}

}
