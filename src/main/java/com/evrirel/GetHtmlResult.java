/*
 * Wraps a set of HTTP GET calls to one shop server. Each method builds a query string from its
 * arguments, fetches the reply through loadHtml, and maps it to a short result code or to the
 * trimmed reply body. loadHtml returns an empty string on any network failure or non-200 status,
 * so every caller falls through its marker checks and returns its default: usually "", or -1 for
 * the Integer checks. Replies are matched by substring or prefix tests on fixed tags rather than
 * parsed as XML, and QueryLogin and GetScoreRecord slice tag contents by index. PayCash and
 * PayMoney fetch nothing; they build and return a signed payment-gateway link with split-payment
 * details.
 */
package com.evrirel;

import android.util.Log;

import com.evrirel.obj.LoginResult;
import com.evrirel.util.MD5;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetHtmlResult {
	
	 /**
	  * Returns "-1" on the generic error tag, "-2" when the old password is rejected, "0" on
	  * success, and "" when the reply holds none of these, which includes a failed fetch. Both
	  * passwords are sent as the lower-cased 16 variant of the MD5 helper, never as typed.
	  */
	 public String ModifyPassword(String sUserId, String sOldPwd, String sNewPwd)
	 {
		 String strRet = "";
		 // Only the passwords are transformed; sUserId goes into the query unencoded, so it must
		 // not contain characters such as & or = that would split the query.
		 String sLink = "http://www.shop-host.example/repass.aspx?userid=" + sUserId + "&oldpassword=" + MD5.MD5(sOldPwd,16).toLowerCase() + "&newpassword=" + MD5.MD5(sNewPwd,16).toLowerCase();
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.indexOf("<result>error</result>")  >= 0 )
			 {
				 strRet = "-1";
    		 }   
			 else if ( sHtml.indexOf("<result>oldpassworderror</result>")  >= 0 )
			 {
				 strRet = "-2";
    	 	 }
			 else if ( sHtml.indexOf("<result>success</result>") >= 0 )
			{
    		
    			 strRet = "0";
	    	 }
 		}   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 return strRet;
	 }
	 /**
	  * Maps the four reply tags to "-1" (userid_error), "-3" (bxjf_error), "-2" (bx_error) and "0"
	  * (bx_success). Any other reply, including an empty one from a failed fetch, gives "". sType
	  * and sScore are inserted raw.
	  */
	 public String ExchangeInsurance(String sUserId, String sType, String sScore)
	 {
		 String strRet = "";
		 String sLink = "http://www.shop-host.example/add_insurance.aspx?userid=" + sUserId + "&bx_class=" + sType + "&bxjf=" + sScore;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.indexOf("<result>userid_error</result>")  >= 0 )
			 {
				 strRet = "-1";
    		 }   
			 else if ( sHtml.indexOf("<result>bxjf_error</result>")  >= 0 )
			 {
				 strRet = "-3";
    	 	 }
			 else if( sHtml.indexOf("<result>bx_error</result>") >= 0 )
			 {
    		
				 strRet = "-2";
	    	 }
			 else if( sHtml.indexOf("<result>bx_success</result>") >= 0 )
			 {
		    		
				 strRet = "0";
			 }
 		}   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 return strRet;
	 }
	 /**
	  * A reply that starts with the nothing tag gives "-1". A reply holding the fixed record
	  * marker text anywhere is returned trimmed for the caller to parse. Anything else gives "".
	  */
	 public String GetInsuranceRecord(String UserId)
	 {
		 String strRet = "";
		 String sLink = "http://www.shop-host.example/my_insurance.aspx?userid=" + UserId;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.startsWith("<result>nothing</result>") )
			 {
				 strRet = "-1";
    		 }   
    	 	else if ( sHtml.indexOf("保险记录")  >= 0 )
    	 	{
    		
    			strRet = sHtml.trim();
	    	 }
 		}   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 return strRet;
		 
	 }
	 /**
	  * Sends the same request as GetXfbUser but reports a code: "-1" for a reply starting with the
	  * error state, "0" for state 1, "-2" for state 0, and otherwise the raw reply itself. The raw
	  * reply is always appended to sRetBuffer as well, so callers can read it even when a code is
	  * returned; after a failed fetch both the result and the appended text are empty.
	  */
	 public String IsXfbUser(String sUserId, StringBuffer sRetBuffer)
	 {
		 String strRet = "";
		 String sLink = "http://www.shop-host.example/user_state.aspx?userid=" + sUserId;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.startsWith("<state>error</state>") )
			 {
				 strRet = "-1";
    		 }   
    	 	else if ( sHtml.indexOf("<state>1</state>")  >= 0 )
    		{
    
    			strRet = "0";
	    	 }
    	 	else if ( sHtml.indexOf("<state>0</state>")  >= 0 )
    		{
    
    			strRet = "-2";
	    	 }
    	 	else
    	 		strRet = sHtml;
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 sRetBuffer.append(sHtml);		 
		 return strRet;
		 
	 }
	 /**
	  * Same request as IsXfbUser, but returns the whole reply only for state 1 and "" in every
	  * other case. An empty result therefore cannot tell a failed fetch from an error or from
	  * state 0.
	  */
	 public String GetXfbUser(String sUserId)
	 {
		 String strRet = "";
		 String sLink = "http://www.shop-host.example/user_state.aspx?userid=" + sUserId;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.startsWith("<state>error</state>") )
			 {
				 strRet = "";
    		 }   
    	 	else if ( sHtml.indexOf("<state>1</state>")  >= 0 )
    		{
    
    			strRet = sHtml;
	    	 }
    	 	else if ( sHtml.indexOf("<state>0</state>")  >= 0 )
    		{
    
    			strRet = "";
	    	 }
    	 	else
    	 		strRet = "";
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 
		 return strRet;
		 
	 }
	 /**
	  * Registers user details. The four user-typed fields are URL-encoded into the query while
	  * sUserId is not. The result is "-1" for a reply starting with the error tag, "0" on success,
	  * "-2" for sfz_error, and "" otherwise.
	  */
	 public String OpenXfbUser(String sUserId, String sEmail, String sTel, String sName, String sSfz)
	 {
		 String strRet = "";
		 // The mac is built from the raw, unencoded name, phone and sfz values in exactly this
		 // order plus a fixed suffix. Reordering them or hashing the encoded values would give a
		 // different digest for the same user.
		 String strMac = sName + sTel + sSfz + "YOUR_MAC_SALT" ;
		 String strMacMd5 = MD5.MD5(strMac, 16).toLowerCase();
		 String sLink = "http://www.shop-host.example/userinfo.aspx?userid=" + sUserId + "&name=" + encode(sName) + "&email=" + encode(sEmail) + "&moble=" + encode(sTel) + "&sfz=" + encode(sSfz) + "&mac=" + strMacMd5;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.startsWith("<result>error</result>") )
			 {
				 strRet = "-1";
    		 }   
    	 	else if ( sHtml.indexOf("<result>success</result>")  >= 0 )
    		{
    
    			strRet = "0";
	    	 }
    	 	else if ( sHtml.indexOf("<result>sfz_error</result>")  >= 0 )
    		{
    
    			strRet = "-2";
	    	 }
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 return strRet;
	 }
	 /**
	  * The shop name is encoded but la and lo are passed as given; the query sends longitude
	  * before latitude although the parameters arrive latitude first. Returns "-1" for the nothing
	  * tag, the trimmed body when it contains Shop_name, and "" otherwise.
	  */
	 public String SearchShop(String la, String lo, String sShopName)
	 {
		 String strRet = "";
		 String sLink = "http://www.shop-host.example/sc_shop.aspx?shop_name=" + encode(sShopName) + "&longitude=" + lo + "&latitude=" + la;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.startsWith("<result>nothing</result>") )
			 {
				 strRet = "-1";
    		 }   
    	 	else if ( sHtml.indexOf("Shop_name")  >= 0 )
    		{
    
    			strRet = sHtml.trim();
	    	 }
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 
		 return strRet;
	 }
	 /**
	  * Sends DiscountInfo, encoded, as the event text. Returns "-1" on a reply starting with the
	  * error tag, "0" on success, and "" otherwise.
	  */
	 public String SendDiscount(String UserId, String DiscountInfo)
	 {
		 String strRet = "";
		 String sLink = "http://www.shop-host.example/Addevent.aspx?userid=" + UserId + "&event=" + encode(DiscountInfo) ;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.startsWith("<result>error</result>") )
			 {
				 strRet = "-1";
    		 }   
    	 	else if ( sHtml.indexOf("<result>success</result>")  >= 0 )
    		{
    
    			strRet = "0";
	    	 }
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 
		 return strRet;
	 }
	 /**
	  * Uses the same result scheme as SearchShop: "-1", the trimmed body when Shop_name appears,
	  * or "".
	  */
	 public String GetShopDetail(String ShopId)
	 {
		 String strRet = "";
		 String sLink = "http://www.shop-host.example/Shop.aspx?shop_id=" + ShopId ;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.startsWith("<result>nothing</result>") )
			 {
				 strRet = "-1";
    		 }   
    	 	else if ( sHtml.indexOf("Shop_name")  >= 0 )
    		{
    
    			strRet = sHtml.trim();
	    	 }
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 
		 return strRet;
	 }
	 /**
	  * Returns the trimmed body only when it mentions visit_shops, "-1" for the nothing tag, and
	  * "" otherwise.
	  */
	 public String GetNearConsumers(String UserId, String la, String lo)
	 {
		 String strRet = "";
		 String sLink = "http://www.shop-host.example/near_body.aspx?longitude=" + lo + "&latitude=" + la + "&userid=" + UserId;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.startsWith("<result>nothing</result>") )
			 {
				 strRet = "-1";
    		 }   
    	 	else if ( sHtml.indexOf("visit_shops")  >= 0 )
    		{
    
    			strRet = sHtml.trim();
	    	 }
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 
		 return strRet;
	 }
	 /**
	  * Takes no input; the reply must contain area_name to be returned.
	  */
	 public String GetArea()
	 {
		 String strRet = "";
		 String sLink = "http://www.shop-host.example/xfb_area.aspx";
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.startsWith("<result>nothing</result>") )
			 {
				 strRet = "-1";
    		 }   
    	 	else if ( sHtml.indexOf("area_name")  >= 0 )
    		{
    
    			strRet = sHtml.trim();
	    	 }
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 
		 return strRet;
	 }
	 /**
	  * GetType picks the endpoint: 1 nearby, 2 by area, 3 shops visited by the user, 4 by house
	  * with sFavIds as its id, 5 by small class, and 6 recommendations with sFavIds as the id
	  * list. GetType is unboxed by ==, so a null throws before the try. IndustryId, and AreaId for
	  * every type but 5, are dereferenced and must be non-null even when the chosen type ignores
	  * them. A type outside 1 to 6 leaves the link empty, which loadHtml turns into "", so the
	  * method returns "".
	  */
	 public String GetNearShop(Integer GetType, String IndustryId, String AreaId, String la, String lo, String sUserId, String sFavIds)
	 {
		 String strRet = "";
		 String sLink = "";
		 String sIndustry = "";
		 String sArea = "";
		 if ( GetType == 6 )
		 {
			 // Set first and left untouched by the chain below, which only matches 1 to 5. Type 6
			 // still runs the else branch, whose filters it never uses.
			 sLink = "http://www.shop-host.example/recommend.aspx?id=" + sFavIds;
		 }
		 // An id of "0" means no filter. Type 5 puts the industry first in the query with no
		 // leading &, while other types append both filters; for example, AreaId "3" with
		 // IndustryId "0" gives sArea "&Area_id=3" and an empty sIndustry.
		 if ( GetType == 5 )
		 {
			 if ( IndustryId.equals("0") == false )
				 sIndustry = "smallclass_id=" + IndustryId;
		 }
		 else
		 {
			 if ( AreaId.equals("0") == false )
				  sArea = "&Area_id=" + AreaId;
			 if ( IndustryId.equals("0") == false )
				 sIndustry = "&Industry_id=" + IndustryId;
		 }
		 if ( GetType == 1 )
			 sLink = "http://www.shop-host.example/nearby_shops.aspx?longitude=" + lo + "&latitude=" + la + sIndustry;
		 else if( GetType == 2)
			 sLink = "http://www.shop-host.example/area_shops.aspx?longitude=" + lo + "&latitude=" + la + sIndustry + sArea;
		 else if( GetType == 3)
			 sLink = "http://www.shop-host.example/visit_shops.aspx?longitude=" + lo + "&latitude=" + la + "&userid=" + sUserId;
		 else if( GetType == 4)
			 sLink = "http://www.shop-host.example/house.aspx?house_id=" + sFavIds + "&longitude=" + lo + "&latitude=" + la;
		 else if( GetType == 5)
			 sLink = "http://www.shop-host.example/shop_class.aspx?" + sIndustry +  "&longitude=" + lo + "&latitude=" + la;
		 // Logs the chosen link before fetching, including an empty one for an unknown type.
		 Log.i("s",sLink);
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.startsWith("<result>nothing</result>") )
			 {
				 strRet = "-1";
    		 }   
    	 	else if ( sHtml.indexOf("Shop_name")  >= 0 )
    		{
    
    			strRet = sHtml.trim();
	    	 }
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 
		 return strRet;
	 }
	 /**
	  * Expects the reply to start with the integral tag, so its content runs from index 10 (the
	  * tag's length) to the closing tag, followed by "," and the yester_jf content. For example,
	  * "<integral>120</integral><yester_jf>5</yester_jf>" gives "120,5". On an empty or malformed
	  * reply, substring throws, the catch logs, and whatever was built so far is returned, which
	  * is "" if the first tag failed.
	  */
	 public String GetScoreRecord(String UserId)
	 {
		 String strRet = "";
		 String sLink = "http://www.shop-host.example/my_integral.aspx?userid=" + UserId;
		 String sHtml = loadHtml(sLink);
		 try {
			 int iPosStart = "<integral>".length() ;
			 int iPosEnd = sHtml.indexOf("</integral>");
			 String strVal = sHtml.substring(iPosStart, iPosEnd);
			 strRet = strVal + ","; //add for result separate
			 
			 iPosStart = sHtml.indexOf("<yester_jf>")  + "<yester_jf>".length() ;
			 iPosEnd = sHtml.indexOf("</yester_jf>");
			 strVal = sHtml.substring(iPosStart, iPosEnd);
			 strRet = strRet + strVal;
     		}   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 return strRet;
		 
	 }
	 /**
	  * Returns "-1" for the nothing tag, the trimmed body when it contains ORDERSEQ, and ""
	  * otherwise.
	  */
	 public String GetBuyRecord(String UserId)
	 {
		 String strRet = "";
		 String sLink = "http://www.shop-host.example/xf_record.aspx?userid=" + UserId;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ( sHtml.startsWith("<result>nothing</result>") )
			 {
				 strRet = "-1";
    		 }   
    	 	else if ( sHtml.indexOf("ORDERSEQ")  >= 0 )
    		{
    
    			strRet = sHtml.trim();
	    	 }
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 
		 return strRet;
		 
	 }
	 /**
	  * Stays -1 when the reply matches nothing, including a failed fetch. -2 needs the trimmed
	  * reply to equal error_3 exactly, while success is a prefix test on the untrimmed reply, so
	  * leading whitespace before the success tag yields -1.
	  */
	 public Integer CheckVerifyCode(String VerifyCode, String PhoneNo, String pwd)
	 {
		 Integer iRet = -1; //超时
		 // PhoneNo serves as the user id and goes in unencoded. The code and password are encoded
		 // but the password is not hashed, unlike in QueryLogin.
		 String sLink = "http://www.shop-host.example/reg_moble2.aspx?userid=" + PhoneNo + "&dxyz=" + encode(VerifyCode) + "&password=" + encode(pwd);
		 String sHtml = loadHtml(sLink);
		 try {
			 if ("<state>error_3</state>".equals(sHtml.trim()) )
    		 {   
				 iRet = -2;//"验证码错误"
    		 } 
			 else if ( sHtml.startsWith("<state>success</state>") )
			 {
				 iRet = 0;
        	 } 
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 return iRet;
	 }
	 /**
	  * Uses the same scheme as CheckVerifyCode, with error_2 mapped to -2 and -1 kept for a failed
	  * fetch.
	  */
	 public Integer CheckPhoneNo(String PhoneNo)
	 {
		 Integer iRet = -1; //超时
		 String sLink = "http://www.shop-host.example/reg_moble1.aspx?userid=" + PhoneNo;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ("<state>error_2</state>".equals(sHtml.trim()) )
    		 {   
				 iRet = -2;//"用户名已存在"
    		 } 
			 else if ( sHtml.startsWith("<state>success</state>") )
			 {
				 iRet = 0;
        	 } 
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 return iRet;
	 }
	 /**
	  * Fills a LoginResult from the reply and always sets its login state: "-1" when nothing
	  * matched, "-2" or "-3" for the two exact state replies, and "0" when the reply starts with
	  * the userid tag. A user class of "1" reads CommCode, bxcomCode and PayPercent (stored as the
	  * real pay percentage). Any other class reads subCommCode, percentage and company instead,
	  * leaving the other group unset.
	  */
	 public LoginResult QueryLogin(String UserId, String password, String longitude, String latitude) throws IOException
	 {
		 String strRet = "-1"; //超时
		 LoginResult retResult = new LoginResult();
		 String strPwd = MD5.MD5(password, 16).toLowerCase();
		 String sLink = "http://www.shop-host.example/ck_user.aspx?userid=" + UserId + "&password=" + strPwd + "&longitude=" + longitude + "&latitude=" + latitude;
		 String sHtml = loadHtml(sLink);
		 try {
			 if ("<state>error</state>".equals(sHtml.trim()) )
    		 {   
				 strRet = "-2";//"用户名或密码错误"
    		 } 
			 else if ("<state>未审核</state>".equals(sHtml.trim()) )
    		 {   
				 strRet = "-3";//"用户名未审核
    		 } 
			 else if ( sHtml.startsWith("<userid>") )
			 {
				 strRet = "0";
				 // The reply starts with the tag, so its content begins at index 8. Later fields
				 // are found by searching for the opening tag and adding its length; for example,
				 // "<user_class>" found at index 30 gives a start of 42.
				 int iPosStart = "<userid>".length() ;
				 int iPosEnd = sHtml.indexOf("</userid>");
				 String strVal = sHtml.substring(iPosStart, iPosEnd);
				 retResult.setUserId(strVal);
				 iPosStart = sHtml.indexOf("<user_class>")  + "<user_class>".length() ;
				 iPosEnd = sHtml.indexOf("</user_class>");
				 strVal = sHtml.substring(iPosStart, iPosEnd);
				 retResult.setUserClass(strVal);
				 if ( retResult.getUserClass().equals("1")) //商户
				 {
					 
					 iPosStart = sHtml.indexOf("<CommCode>")  + "<CommCode>".length() ;
					 iPosEnd = sHtml.indexOf("</CommCode>");
					 strVal = sHtml.substring(iPosStart, iPosEnd);
					 retResult.setCommCode(strVal);
					 iPosStart = sHtml.indexOf("<bxcomCode>")  + "<bxcomCode>".length() ;
					 iPosEnd = sHtml.indexOf("</bxcomCode>");
					 strVal = sHtml.substring(iPosStart, iPosEnd);
					 retResult.setBxcomCode(strVal);
					 iPosStart = sHtml.indexOf("<PayPercent>")  + "<PayPercent>".length() ;
					 iPosEnd = sHtml.indexOf("</PayPercent>");
					 strVal = sHtml.substring(iPosStart, iPosEnd);
					 retResult.setRealPayPercentage(strVal);
				 }
				 else
				 {
					 iPosStart = sHtml.indexOf("<subCommCode>")  + "<subCommCode>".length() ;
					 iPosEnd = sHtml.indexOf("</subCommCode>");
					 strVal = sHtml.substring(iPosStart, iPosEnd);
					 retResult.setSubCommCode(strVal);
					 
					 iPosStart = sHtml.indexOf("<percentage>")  + "<percentage>".length() ;
					 iPosEnd = sHtml.indexOf("</percentage>");
					 strVal = sHtml.substring(iPosStart, iPosEnd);
					 retResult.setPayPercentage(strVal);
					 
					 iPosStart = sHtml.indexOf("<company>")  + "<company>".length() ;
					 iPosEnd = sHtml.indexOf("</company>");
					 strVal = sHtml.substring(iPosStart, iPosEnd);
					 retResult.setCompanyName(strVal);
				 }
        	 } 
		 }   
		catch(Exception ex){Log.i("s", sHtml);  }  
		 // Set after the try, so the state is recorded even when parsing stopped part way and
		 // control reached the catch.
		 retResult.setLoginState(strRet);
		 
		 return retResult;
	 }
	 
	 /**
	  * Posts an order for the two user names with the amount formatted to two decimals. Returns
	  * the value between "&tn=" and "&txnSubType" in the reply. If either marker is missing,
	  * indexOf gives -1 and substring throws, so the catch logs and "" is returned.
	  */
	 public String PostSaleOrder(String sellerId, String buyerId, String strOrder, String payType, float fAmount)
	 {
		 String sRet = "";
		 	String sLink = "http://www.shop-host.example/moble_pay.aspx?" +
					"bank_id=1&" +
					"Buyers_username=" + buyerId + "&" +
					"seller_username=" + sellerId + "&" +
					"ORDERAMOUNT=" + String.format("%.2f", fAmount) + "&" +
					"ORDERSEQ=" + strOrder + "&" +
					"class=" + payType;
	 	String sHtml = loadHtml(sLink);
			 try {
				 // Cutting at the first "&tn=" means the next indexOf on sSub finds it at 0, so
				 // the token starts at index 4 of sSub.
				 String sSub = sHtml.substring(sHtml.indexOf("&tn="),sHtml.length());
				  sRet = sSub.substring(sSub.indexOf("&tn=") + "&tn=".length(), sSub.indexOf("&txnSubType"));     		}   
			catch(Exception ex){Log.i("s", ex.getMessage());  }  
		 return sRet;
	 }
	  
	 /**
	  * Builds and returns a payment-gateway link without fetching it. The MAC covers merchant id,
	  * order sequence, order date and the two-decimal amount plus a key, hashed with the 32
	  * variant and upper-cased. The amount is formatted the same way in the MAC and in the link.
	  * The split sends 60% of the amount, in hundredths, to the main merchant and the rest to the
	  * second account.
	  */
	 public String PayCash(String subMerchantId, String merchantId, Float fPayMoney, String strOrder, String strNow, String strPercent, String strSubCommCode, String strPayType) throws IOException
	 {
		 String sLink = "";
		 try
	    	 {
			 String sMerchantId = "YOUR_MERCHANT_ID";
	    	 String strMac = "MERCHANTID=" + sMerchantId + "&" +
		    	"ORDERSEQ=" + strOrder + "&" +
		    	"ORDERDATE=" + strNow+ "&" +
		    	"ORDERAMOUNT=" + String.format("%.2f", fPayMoney) + "&" +
		    	"KEY=YOUR_MERCHANT_KEY";
			 	
			 	String strMacMd5 = MD5.MD5(strMac, 32);
			 	strMacMd5 = strMacMd5.toUpperCase();
			 	sLink = "https://wappaywg.bestpay.com.cn/payWapDirect.do?" +
					"MERCHANTID=" + sMerchantId + "&" +
					"SUBMERCHANTID=" + strSubCommCode + "&" +
					"ORDERSEQ=" + strOrder + "&" +
					"ORDERREQTRANSEQ=" + strOrder + "&" +  
					"ORDERDATE=" + strNow + "&" +
					"BUSICODE=0001&" +
					"ORDERAMOUNT=" + String.format("%.2f", fPayMoney)  + "&" +
					"ENCODETYPE=1&" +
					"CURTYPE=RMB&" +
					"MAC=" + strMacMd5 + "&" +
					"BANKID=" + strPayType + "&" +
					"PRODUCTAMOUNT=" + String.format("%.2f", fPayMoney) + "&" +
					"ATTACHAMOUNT=0.00&" + 
					"&BACKMERCHANTURL=http://www.shop-host.example/cash_callback.aspx&" +
			    	"MERCHANTURL=http://www.shop-host.example/XFB_MERCHANTURL.aspx";
			 
			 	// Amounts are in hundredths: for 10.00, 10*100*0.6 is 600 and 1000-600 leaves 400,
			 	// so the detail reads id:600|id:400. Truncating the first share moves its fraction
			 	// to the second; for example, 10.01 gives 600 and 401.
			 	int iMainMoney = (int)( fPayMoney * 100.0F * 0.6);
			 	int iSubMoney =  (int)( fPayMoney * 100.0F - iMainMoney);
			 	String strSubMoney = "&DIVDETAILS=" + sMerchantId +  ":" +Integer.toString(iMainMoney) +
			 		"|" + "YOUR_SPLIT_MERCHANT_ID" + ":" + Integer.toString(iSubMoney);
			 	sLink = sLink + strSubMoney;
	    	 }
		catch(Exception ex){  }  
		 Log.i("s", sLink);
		 return sLink;
	 }
	 
	 /**
	  * Works like PayCash but splits three ways using strPercent and strRealPayPercent, which
	  * Float.valueOf parses. A non-numeric value throws, and the catch then returns "".
	  */
	 public String PayMoney(String subMerchantId, String merchantId, Float fPayMoney, String strOrder, String strNow, String strPercent, String strSubCommCode, String strRealPayPercent, String strPayType) throws IOException
	 {
		 String sLink = "";
		 try
		 {
			 String sMerchantId = "YOUR_MERCHANT_ID";
			 String strMac = "MERCHANTID=" + sMerchantId + "&" +
				"ORDERSEQ=" + strOrder + "&" +
				"ORDERDATE=" + strNow+ "&" +
				"ORDERAMOUNT=" + String.format("%.2f", fPayMoney) + "&" +
				"KEY=YOUR_MERCHANT_KEY";
  
				String strMacMd5 = MD5.MD5(strMac, 32);
				strMacMd5 = strMacMd5.toUpperCase();
				sLink = "https://wappaywg.bestpay.com.cn/payWapDirect.do?" +
							"MERCHANTID=" + sMerchantId + "&" +
							"SUBMERCHANTID=" + strSubCommCode + "&" +
							"ORDERSEQ=" + strOrder + "&" +
							"ORDERREQTRANSEQ=" + strOrder + "&" +  
							"ORDERDATE=" + strNow + "&" +
							"BUSICODE=0001&" +
							"ORDERAMOUNT=" + String.format("%.2f", fPayMoney)  + "&" +
							"ENCODETYPE=1&" +
							"CURTYPE=RMB&" +
							"MAC=" + strMacMd5 + "&" +
							"BANKID=" + strPayType + "&" +
							"PRODUCTAMOUNT=" + String.format("%.2f", fPayMoney) + "&" +
							"ATTACHAMOUNT=0.00&" + 
							"&BACKMERCHANTURL=http://www.shop-host.example/xfb_callback.aspx&" +
							"MERCHANTURL=http://www.shop-host.example/XFB_MERCHANTURL.aspx";
				 
				// With 10.00, strPercent "5" and strRealPayPercent "10", ceil(10*5/10) is 5 for
				// strSubCommCode. 1000-5 leaves 995, of which (int)(995*0.6) is 597 for the main
				// merchant and 398 for the second account.
				int iMainMoney = (int) Math.ceil(fPayMoney *Float.valueOf(strPercent)/ Float.valueOf(strRealPayPercent));//根据返点实际比率折算给买单得到的返点。
				int iSubMoney =  (int)( fPayMoney * 100.0F - iMainMoney);
				
			 
				// The order matters: the merchant's 60% is taken from what remains after the
				// sub-merchant share, not from the whole amount.
				int iMerchantMoney = (int)( iSubMoney * 0.6);//商户占60%的分账
				iSubMoney = iSubMoney - iMerchantMoney;
			 	String strSubMoney = "&DIVDETAILS=" + sMerchantId +  ":" +Integer.toString(iMerchantMoney) +
			 		"|" + "YOUR_SPLIT_MERCHANT_ID" + ":" + Integer.toString(iSubMoney) + "|" + strSubCommCode + ":" + Integer.toString(iMainMoney);
			 	sLink = sLink + strSubMoney;
			}
		catch(Exception ex){ sLink = ""; }  //no link: a payment without its split is never sent
		 Log.i("s", sLink);
		 return sLink;
	 }  
	 
	 /** A typed value made safe for a link's query (UTF-8 form encoding). */
	 private static String encode(String value)
	 {
		 // UTF-8 is a charset every Java platform must support, so the fallback that returns the
		 // raw value is not expected to run.
		 try {
			 return URLEncoder.encode(value, "UTF-8");
		 } catch (UnsupportedEncodingException e) {
			 return value;
		 }
	 }

	 /**
	  * Performs one GET with a fresh client per call and returns the body, decoded as UTF-8, only
	  * for status 200. Any other status or any exception gives "", which every caller treats as no
	  * match; the body of a non-200 reply is not read.
	  */
	 public String loadHtml(String link) 
		{ 
		 String s = "";
		 try
		 {
			 
			 HttpGet request = new HttpGet(link); 
			 DefaultHttpClient mClient = new DefaultHttpClient();	
		 
			
			 HttpResponse response = mClient.execute(request); 
			 if(response.getStatusLine().getStatusCode()==200) { 
				 s=EntityUtils.toString(response.getEntity(),"UTF-8");
			} 
			 // Shutting the manager down releases the connection held by this one-off client.
			 mClient.getConnectionManager().shutdown();
		 }
		 catch(Exception e)
		 { 
			 System.out.println( e.toString());
	    } 
	return s;
	
	}
	 
	 /**
	  * A non-static inner class, so it needs an enclosing GetHtmlResult instance. It reads the
	  * whole body as GB2312 and returns the lines joined with no separators. sb and in are fields
	  * reused by every call, so one instance must not run get from two threads at once.
	  */
	 public class HttpGetMethod 
	 {
		  private final String TAG = "i"; 
		  public HttpGetMethod() 
		  { }
	 
		  BufferedReader in = null;
		  StringBuffer sb = new StringBuffer("");
	 
		  public String get(String link) 
		  {
		   // Clearing sb first keeps one call's text from leaking into the next; on an exception,
		   // the text read so far is still returned.
		   sb.setLength(0);
		   try 
		   {
		    
		    HttpClient client = new DefaultHttpClient();
		    HttpGet request = new HttpGet(link);
		    HttpResponse response = client.execute(request);
		    
		    in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"GB2312"));//返回的是汉字
		    	
		    String line = "";
		    while ((line = in.readLine()) != null) 
		    {
		     sb.append(line);
		    }

		    in.close();
		    client.getConnectionManager().shutdown();
		    
		    sb.toString();
		   } 
		   catch (Exception e) 
		   {
		    Log.e(TAG, e.toString());
		   } 
		   finally 
		   {
		    // Closes the reader when an exception skipped the close in the try; closing an already
		    // closed BufferedReader does nothing.
		    if (in != null) {
		     try {
		      in.close();
		     } catch (IOException e) {

		      Log.e(TAG, e.toString());
		     }
		    }
		   }
		   return sb.toString();
		  }
		 }
}
