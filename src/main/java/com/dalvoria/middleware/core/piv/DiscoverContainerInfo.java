package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.common.SendCommand;

import javax.smartcardio.CardChannel;

/**
 * Each instance creates its own CommonUtil and SendCommand helpers.
 */
public class DiscoverContainerInfo {

	private CommonUtil util = new CommonUtil();
	private SendCommand sendCard = new SendCommand();
	

	public DiscoverContainerInfo() {

	}

	public void getContainerInfo(CardChannel channel ){
	}
	
}
