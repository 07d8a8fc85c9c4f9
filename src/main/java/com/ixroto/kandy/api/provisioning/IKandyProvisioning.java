package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyProvisionDataResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * This interface represents the main Entry point for provisioning of user,device.<p>
 * User can be provisioned , deactivated .It also provides user details and user provisioned information.
 */
public interface IKandyProvisioning {

	/**
	 * Request to be a validation code form kandy server. <br/>
	 * A validation code will be send to the requested user by sms or email or app
	 * 
	 * @param validationMethod
	 *            - validation method to send validation code{ sms, email or app
	 *            }
	 * @param userName
	 *            - user name
	 * @param domain
	 *            - domain
	 * @param listener
	 *            - listener callback {@link KandyResponseListener}
	 */
	void requestCode(KandyValidationMethoud validationMethod, String userName, String domain, KandyResponseListener listener);

	/**
	 * This API is used for requesting a validation code form kandy server.<br/>
	 * The result is delivered asynchronously through the callback notification.
	 * 
	 * @param validationMethod
	 *            - validation method to send validation code
	 * @param userName
	 *            - user name
	 * @param domain
	 *            - domain
	 * @param verificationData
	 *            - additional verification data
	 * @param listener
	 *            - listener callback {@link KandyResponseListener}
	 */
	void requestCode(KandyValidationMethoud validationMethod, String userName, String domain,String verificationData, KandyResponseListener listener);

	/**
	 * validate the requested code by sending the code back to the server,
	 * 
	 * @param userName
	 *            - user name
	 * @param domain
	 *            - domain
	 * @param code
	 *            - validation code
	 * @param listener
	 *            - listener callback {@link KandyValidationResponseListener}
	 */
	void validateAndProvision(String userName, String domain, String code, KandyValidationResponseListener listener);

	/**
	 * Retrieve a user's details. This will retrieve the user profile
	 * information along with the list of activated devices
	 * 
	 * @param userName
	 *            - user name
	 * @param listener
	 *            - listener callback {@link KandyProvsionResponseListener}
	 */
	void getUserDetails(String userName, KandyProvsionResponseListener listener);

	/**
	 * Deactivate the user device from provisioning.
	 * 
	 * @param listener
	 *            - listener callback
	 */
	void deactivate(KandyResponseListener listener);

	/**
	 * Requests Header Enhancement specific provision information.
	 * 
	 * @param listener
	 *            - listener callback {@link KandyHeaderEnhancementProvisionInfoResponceListener}
	 */
	void getHeaderEnhancementProvisionInfo(KandyHeaderEnhancementProvisionInfoResponceListener listener);
	
	/**
	 * Ask Kandy server for the provisioning parameters of the specified user and domain.<br/>
	 * 
	 * @param user The user.
	 * @param domain The domain.
	 * @param listener KandyProvisionInfoResponseListener listen for response of API.
	 */
	void getUserProvisionInfo(String user, String domain, KandyProvisionInfoResponseListener listener);
	
	/**
	 * Ask Kandy server for the provisioning data of the specified user.<br/>
	 * 
	 * @param kandyUserRecord a record of the user to get its provision data
	 * @param listener KandyProvisionDataResponseListener listen for response of API.
	 */
	void getUserProvisionData(KandyRecord kandyUserRecord, KandyProvisionDataResponseListener listener);
}
