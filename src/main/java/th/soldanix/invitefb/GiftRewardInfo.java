/*
 * Holds one gift reward's item id, name, quantity and picture path, all kept as strings exactly as
 * passed in.
 */
package th.soldanix.invitefb;

public class GiftRewardInfo
{
	String strItemId;
	String strItemName;
	String strItemQty;
	String strPicturePath;
	
	public GiftRewardInfo(String _strItemId,String _strItemName,String _strItemQty,String _strPicturePath)
	{
		strItemId = _strItemId;
		strItemName = _strItemName;
		strItemQty = _strItemQty;
		strPicturePath = _strPicturePath;
	}
}
