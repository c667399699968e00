package com.dalvoria.middleware.core.piv;

import com.dalvoria.middleware.beans.piv.ContainerInfoBean;
import com.dalvoria.middleware.cardreader.constants.UcmsMiddlewareConstants;
import com.dalvoria.middleware.cardreader.entities.MiddleWareException;
import com.dalvoria.middleware.core.common.CommonUtil;
import com.dalvoria.middleware.core.common.SendCommand;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;

/**
 * Each instance creates its own CommonUtil and SendCommand helpers.
 */
public class DiscoverContainerInfo {

	private CommonUtil util = new CommonUtil();
	private SendCommand sendCard = new SendCommand();
	

	public DiscoverContainerInfo() {

	}

	/**
	 * The containers the card holds among those UcmsMiddlewareConstants labels (ID5FC101 to ID5FC121 and ID7E),
	 * found by GET DATA of each in the selected PIV application: one answered with 9000 is held, its size the
	 * length of its content. One the card refuses (6A82, or 6982 while the PIN it needs is not verified) is left
	 * out.
	 */
	public ContainerInfoBean getContainerInfo(CardChannel channel ) throws MiddleWareException {
		ContainerInfoBean containerInfo = new ContainerInfoBean();
		CardData cardData = new CardData();
		StringBuffer sb = new StringBuffer();
		Field[] labels = UcmsMiddlewareConstants.class.getFields();
		Arrays.sort(labels, Comparator.comparing(Field::getName));
		try {
			for (Field label : labels) {
				if (!label.getName().startsWith("ID"))
					continue;
				String tag = label.getName().substring(2);
				byte[] data = sendCard.sendCommand(channel,
						new CommandAPDU(0x00, 0xCB, 0x3F, 0xFF, cardData.tlv(0x5C, util.hex1ToByteArray(tag)), 256), sb);
				if (sb.toString().equals("9000")) {
					containerInfo.getLabels().put(tag, (String) label.get(null));
					containerInfo.getSizes().put(tag, cardData.find(data, data[0] & 0xFF).length);
				}
			}
		} catch (CardException | IllegalAccessException e) {
			throw new MiddleWareException(e.getMessage());
		}
		return containerInfo;
	}
	
}
