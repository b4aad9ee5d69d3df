/*
 * Holds one friend row: id, name, picture URL and boxed check and active flags, which
 * FriendAdapter reads and changes directly.
 */
package th.soldanix.invitefb;

public class FriendInfo
{
	String strFriendId;
	String strFriendName;
	String strFriendImageUrl;
	Boolean bCheck,bActive;
	
	public FriendInfo(String _strFriendId,String _strFriendName,String _strFriendImageUrl,Boolean _bCheck,Boolean _bActive)
	{
		strFriendId = _strFriendId;
		strFriendName = _strFriendName;
		strFriendImageUrl = _strFriendImageUrl;
		bCheck = _bCheck;
		bActive = _bActive;
	}
}
