package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.DiscoveryProcessor;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;
import com.priretec.onepass.token.TokenCertificates;

import java.io.UnsupportedEncodingException;

/**
 * <br> 최종적으로 challenge 전달시 조합하여 짤라 낸 최종 challenage를 담기 위한 객체
 * <br> 만들어진 challenage가 서버 , 어플로부터 받은 정보가 정상적인지 확인
 */
public class FinalChallengeParams implements UAFObject
{
	private static final String CLASS_NAME = "FinalChallengeParams";

	private String appID;
	private String challenge;
	private String facetID;
	private ChannelBinding channelBinding;
	private transient TrustedFacets trustedFacets;
	
	private final int appIDMaxSize = 512;
	private final int challengeMaxSize = 64;
	private final int challengeMinSize = 8;
	private final int facetIDMaxSize = 512;

	public String getChallenge() {
		return challenge;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public ChannelBinding getChannelBinding() {
		return channelBinding;
	}

	public String getAppID() {
		return appID;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}

	public String getFacetID() {
		return facetID;
	}

	public void setChannelBinding(ChannelBinding channelBinding) {
		this.channelBinding = channelBinding;
	}

	public void setFacetID(String facetID) {
		this.facetID = facetID;
	}

	@Override
	public String toJson()
	{
		String appIDJson = Util.gson.toJson(this);
		try {
			return Base64URLHelper.encodeUrlToString(appIDJson.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			OnePassLogger.e(CLASS_NAME, TokenCertificates.xorDecode(""), e.getMessage());
		}
		return null;
	}

	@Override
	public void fromJson(String json)
	{
		byte[] jsonBytes = Base64URLHelper.decodeUrlString(json);
		String jsonStr =null;
		try {
			jsonStr = new String(jsonBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			OnePassLogger.e(CLASS_NAME, TokenCertificates.xorDecode(""), e.getMessage());
		}
		FinalChallengeParams _fcp = (Util.gson.fromJson(jsonStr, this.getClass()));
		
		this.appID =  _fcp.getAppID();
		this.challenge =  _fcp.getChallenge();
		this.facetID =  _fcp.getFacetID();
	    this.channelBinding = _fcp.getChannelBinding();
	}

	/**
	 * <br> 최종적으로 만들어낸 challenge를 이전 fcp의 정보와 비교한다.
	 * <br> APPid : appID값이 이전 fcp의 값과 맞는지 확인
	 * <br> challenge : challenge 값이 이전 fcp의 값과 맞는지 확인
	 * <br> FacetId : 내부의 facetID가 이전 fcp의 TrustedFacets에 포함되는지 확인
	 * @param otherFcp 이전에 만들어진 fcp 클래스의 객체
	 * @param validateChannelBinding true : 동일 채널로 판단하여 체크로직 진행
	 * @throws UAFException 검증에 실패한 경우
	 * @return boolean true : FinalChallengeParams내부 검증을 통과한 경우
	 */
	public boolean verify(FinalChallengeParams otherFcp, boolean validateChannelBinding) throws UAFException
	{
		if (!appID.equals(otherFcp.getAppID()))
		{
			throw new UAFException(901498, DiscoveryProcessor.decodeString(""));
		}
		
		if (!challenge.equals(otherFcp.getChallenge()))
		{
			throw new UAFException(901498, TokenCertificates.xorDecode(""));
		}
		
		if (!otherFcp.getTrustedFacets().containsFacetId(facetID))
		{
			throw new UAFException(901498, DiscoveryProcessor.decodeString(""));
		}
		
		if (validateChannelBinding && channelBinding.matches(otherFcp.getChannelBinding()) == false)
		{
			throw new UAFException(101490);
		}
		
		return true;
	}

	@Override
	public void validate() throws InvalidException {
		ObjectCheck oc = new ObjectCheck(this.getClass().getName());
		// appID

		oc.setObj(this.appID);
		oc.checkNotNull();
		oc.checkNotEmpty();
		oc.checkMaxLength(appIDMaxSize);


		//challenge
		oc.setObj(this.challenge);
		oc.checkNotNull();
		oc.checkNotEmpty();
		oc.checkMaxLength(challengeMaxSize);
		oc.checkMinLength(challengeMinSize);

		// facetId
		oc.setObj(this.facetID);
		oc.checkNotNull();
		oc.checkNotEmpty();
		oc.checkMaxLength(facetIDMaxSize);

		// channelBinding
		oc.setObj(this.channelBinding);
		oc.checkNotNull();
		oc.checkNotEmpty();
	}
	
	public void setTrustedFacets(TrustedFacets tfs)
	{
		this.trustedFacets = tfs;
		
	}
	
	public TrustedFacets getTrustedFacets()
	{
		return this.trustedFacets;
	}
	
	/**
	 * <br>이전에 받은 FinalChallengeParams 값에 새 challenge를 설정하여 다시 만든다.
	 * @param encodedParams base64url 인코딩된 FinalChallengeParams JSON
     * @param challenge 새로 설정할 challenge 값
	 * @return base64url 인코딩된 FinalChallengeParams 값
	 */
	public static String getNewFinalChallengeParams(String encodedParams, String challenge)
	{
		FinalChallengeParams fcp = new FinalChallengeParams();
		fcp.fromJson(encodedParams);
		fcp.setChallenge(challenge);
		return fcp.toJson();
	}
}
