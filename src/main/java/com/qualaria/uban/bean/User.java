/*
 * Holds a user's profile as sent by the server and, through ORMLite annotations, as a local table
 * row keyed by the userId string. Most profile answers are int indexes into option lists, and
 * region fields are area ids of the kind Area turns into names. Test results are comma-separated
 * strings. ORMLite names each column after its field by default, so renaming a DatabaseField field
 * changes the local table's layout. friends has no DatabaseField, so it is never stored and reads
 * back null from the database, yet it is written by Java serialization because it isn't transient.
 */
package com.qualaria.uban.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用户资料（服务器 user/get 等接口返回）；登录用户保存在本地数据库
 */
@DatabaseTable
public class User implements Serializable {
	/**
	 * Fixed value; changing it makes earlier serialized users, with their nested AttentionUser,
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/** 用户id（主键） */
	@DatabaseField(id = true)
	private String userId;
	/** 手机号；微信注册的用户为空 */
	@DatabaseField
	private String telephone;
	/**
	 * The only name this class has; unlike Friend there is no remark to prefer over it.
	 */
	@DatabaseField
	private String nickName;
	/** 头像地址 */
	@DatabaseField
	private String oUrl;
	/** 0 女，1 男 */
	@DatabaseField
	private int sex;
	/** 生日（秒） */
	@DatabaseField
	private long birthday;
	/** 所在地 */
	@DatabaseField
	private int provinceId;
	/**
	 * Pairs with provinceId; Area.getProvinceCityString(provinceId, cityId) turns the pair into
	 * text, e.g. an unknown city yields only the province name.
	 */
	@DatabaseField
	private int cityId;
	/** 自我评价 */
	@DatabaseField
	private String evaluation;
	/** 0 普通用户，1 达人（已开通伴侣服务） */
	@DatabaseField
	private int level;
	/** 0 关闭，1 寻找中，2 已配对 */
	@DatabaseField
	private int mateStatus;
	/** 伴侣的用户id */
	@DatabaseField
	private String mateUserId;
	/** 大于 0 为会员 */
	@DatabaseField
	private int vip;
	/** 会员到期时间（显示用文字） */
	@DatabaseField
	private String vipStopTime;
	/** 优币余额 */
	@DatabaseField
	private double money;
	/** 绑定的微信 */
	@DatabaseField
	private String weChatOpenId;
	/** 绑定的邀请码 */
	@DatabaseField
	private String invitaionCode;
	/** 资料选项的下标，-1 为未填写 */
	@DatabaseField
	private int education;
	/**
	 * A new User has 0 in every int field, not -1, so an object that neither the server nor the
	 * database filled reads as the first option rather than as unanswered.
	 */
	@DatabaseField
	private int height;
	@DatabaseField
	private int weight;
	@DatabaseField
	private int salary;
	@DatabaseField
	private int maritalStatus;
	@DatabaseField
	private int childrenStatus;
	@DatabaseField
	private int housingStatus;
	@DatabaseField
	private int skinColor;
	@DatabaseField
	private int job;
	@DatabaseField
	private int unitProperty;
	/**
	 * Hometown as a province and city id pair, resolved the same way as provinceId and cityId.
	 */
	@DatabaseField
	private int hometownProvince;
	@DatabaseField
	private int hometownCity;
	/**
	 * Registered residence as another province and city id pair.
	 */
	@DatabaseField
	private int registeredResidencePrvc;
	@DatabaseField
	private int registeredResidenceCity;
	@DatabaseField
	private int nation;
	@DatabaseField
	private int religiousBelief;
	@DatabaseField
	private int buildselfRating;
	@DatabaseField
	private int faceScoreselfRating;
	@DatabaseField
	private int carBuyingStatus;
	@DatabaseField
	private int smokeStatus;
	@DatabaseField
	private int drinkStatus;
	/**
	 * Last of the option index fields; the test results follow as strings.
	 */
	@DatabaseField
	private int lifeRestStatus;
	/** 终极价值观测试结果 "a,b,c,d" */
	@DatabaseField
	private String ultimateValues;
	/** 工具价值观测试结果 "a,b,c,d" */
	@DatabaseField
	private String toolValues;
	/** 气质类型测试结果 "r,e" */
	@DatabaseField
	private String temperamentTypes;
	/** 情感依恋测试结果 "r,e" */
	@DatabaseField
	private String emotionAttachment;
	/** 择偶条件 */
	@DatabaseField
	private int mateLivePrvc;
	/**
	 * Pairs with mateLivePrvc as a province and city id pair for the wanted partner's home.
	 */
	@DatabaseField
	private int mateLiveCity;
	@DatabaseField
	private int mateEducation;
	@DatabaseField
	private int mateMaritalStatus;
	/**
	 * Age bounds as a min and max pair; nothing here checks that min is at most max, so a swapped
	 * pair is stored as given.
	 */
	@DatabaseField
	private int mateAgeMin;
	@DatabaseField
	private int mateAgeMax;
	/**
	 * Height bounds, stored unchecked like the age pair.
	 */
	@DatabaseField
	private int mateHeightMin;
	@DatabaseField
	private int mateHeightMax;
	/**
	 * Weight bounds, stored unchecked like the age pair.
	 */
	@DatabaseField
	private int mateWeightMin;
	@DatabaseField
	private int mateWeightMax;
	/** 查看者与此用户的关系，不保存 */
	private AttentionUser friends;

	/**
	 * Primary key of the local table; the server's id string is used as is.
	 */
	public String getUserId() {
		return userId;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getNickName() {
		return nickName;
	}

	public String getoUrl() {
		return oUrl;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * Seconds, not milliseconds: multiply by 1000 before passing it to java.util.Date, e.g. 86400
	 * means one day after the epoch.
	 */
	public long getBirthday() {
		return birthday;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public int getLevel() {
		return level;
	}

	public int getMateStatus() {
		return mateStatus;
	}

	public String getMateUserId() {
		return mateUserId;
	}

	/**
	 * Any value above 0 counts as member, so test vip > 0 rather than comparing with 1.
	 */
	public int getVip() {
		return vip;
	}

	public String getVipStopTime() {
		return vipStopTime;
	}

	/**
	 * A double balance; binary floating point can't hold every decimal amount exactly, e.g. 0.1 +
	 * 0.2 is not exactly 0.3.
	 */
	public double getMoney() {
		return money;
	}

	public String getWeChatOpenId() {
		return weChatOpenId;
	}

	/**
	 * Accessor spelling follows the field, which is also the column name.
	 */
	public String getInvitaionCode() {
		return invitaionCode;
	}

	/**
	 * An option index; -1 means unanswered, so 0 is a real first choice.
	 */
	public int getEducation() {
		return education;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	public int getSalary() {
		return salary;
	}

	public int getMaritalStatus() {
		return maritalStatus;
	}

	public int getChildrenStatus() {
		return childrenStatus;
	}

	public int getHousingStatus() {
		return housingStatus;
	}

	public int getSkinColor() {
		return skinColor;
	}

	public int getJob() {
		return job;
	}

	public int getUnitProperty() {
		return unitProperty;
	}

	public int getHometownProvince() {
		return hometownProvince;
	}

	public int getHometownCity() {
		return hometownCity;
	}

	public int getRegisteredResidencePrvc() {
		return registeredResidencePrvc;
	}

	public int getRegisteredResidenceCity() {
		return registeredResidenceCity;
	}

	public int getNation() {
		return nation;
	}

	public int getReligiousBelief() {
		return religiousBelief;
	}

	public int getBuildselfRating() {
		return buildselfRating;
	}

	public int getFaceScoreselfRating() {
		return faceScoreselfRating;
	}

	public int getCarBuyingStatus() {
		return carBuyingStatus;
	}

	public int getSmokeStatus() {
		return smokeStatus;
	}

	public int getDrinkStatus() {
		return drinkStatus;
	}

	public int getLifeRestStatus() {
		return lifeRestStatus;
	}

	/**
	 * Comma-separated text, e.g. "a,b,c,d" splits into four parts with split(","); null if never
	 * set.
	 */
	public String getUltimateValues() {
		return ultimateValues;
	}

	public String getToolValues() {
		return toolValues;
	}

	/**
	 * Two values separated by a comma, unlike the four of the value tests.
	 */
	public String getTemperamentTypes() {
		return temperamentTypes;
	}

	public String getEmotionAttachment() {
		return emotionAttachment;
	}

	public int getMateLivePrvc() {
		return mateLivePrvc;
	}

	public int getMateLiveCity() {
		return mateLiveCity;
	}

	public int getMateEducation() {
		return mateEducation;
	}

	public int getMateMaritalStatus() {
		return mateMaritalStatus;
	}

	public int getMateAgeMin() {
		return mateAgeMin;
	}

	public int getMateAgeMax() {
		return mateAgeMax;
	}

	public int getMateHeightMin() {
		return mateHeightMin;
	}

	public int getMateHeightMax() {
		return mateHeightMax;
	}

	public int getMateWeightMin() {
		return mateWeightMin;
	}

	public int getMateWeightMax() {
		return mateWeightMax;
	}

	/**
	 * Not a DatabaseField, so a User loaded from the local table returns null here.
	 */
	public AttentionUser getFriends() {
		return friends;
	}

	/**
	 * userId is the primary key, so after changing it an update writes to the row with the new id.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setoUrl(String oUrl) {
		this.oUrl = oUrl;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMateStatus(int mateStatus) {
		this.mateStatus = mateStatus;
	}

	public void setMateUserId(String mateUserId) {
		this.mateUserId = mateUserId;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public void setVipStopTime(String vipStopTime) {
		this.vipStopTime = vipStopTime;
	}

	/**
	 * Stored without rounding; any rounding for display happens elsewhere.
	 */
	public void setMoney(double money) {
		this.money = money;
	}

	public void setWeChatOpenId(String weChatOpenId) {
		this.weChatOpenId = weChatOpenId;
	}

	public void setInvitaionCode(String invitaionCode) {
		this.invitaionCode = invitaionCode;
	}

	/**
	 * Pass -1 to mark the answer as unanswered; 0 selects the first option.
	 */
	public void setEducation(int education) {
		this.education = education;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setSalary(int salary) {
		this.salary = salary;
	}

	public void setMaritalStatus(int maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public void setChildrenStatus(int childrenStatus) {
		this.childrenStatus = childrenStatus;
	}

	public void setHousingStatus(int housingStatus) {
		this.housingStatus = housingStatus;
	}

	public void setSkinColor(int skinColor) {
		this.skinColor = skinColor;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public void setUnitProperty(int unitProperty) {
		this.unitProperty = unitProperty;
	}

	public void setHometownProvince(int hometownProvince) {
		this.hometownProvince = hometownProvince;
	}

	public void setHometownCity(int hometownCity) {
		this.hometownCity = hometownCity;
	}

	public void setRegisteredResidencePrvc(int registeredResidencePrvc) {
		this.registeredResidencePrvc = registeredResidencePrvc;
	}

	public void setRegisteredResidenceCity(int registeredResidenceCity) {
		this.registeredResidenceCity = registeredResidenceCity;
	}

	public void setNation(int nation) {
		this.nation = nation;
	}

	public void setReligiousBelief(int religiousBelief) {
		this.religiousBelief = religiousBelief;
	}

	public void setBuildselfRating(int buildselfRating) {
		this.buildselfRating = buildselfRating;
	}

	public void setFaceScoreselfRating(int faceScoreselfRating) {
		this.faceScoreselfRating = faceScoreselfRating;
	}

	public void setCarBuyingStatus(int carBuyingStatus) {
		this.carBuyingStatus = carBuyingStatus;
	}

	public void setSmokeStatus(int smokeStatus) {
		this.smokeStatus = smokeStatus;
	}

	public void setDrinkStatus(int drinkStatus) {
		this.drinkStatus = drinkStatus;
	}

	public void setLifeRestStatus(int lifeRestStatus) {
		this.lifeRestStatus = lifeRestStatus;
	}

	public void setUltimateValues(String ultimateValues) {
		this.ultimateValues = ultimateValues;
	}

	public void setToolValues(String toolValues) {
		this.toolValues = toolValues;
	}

	public void setTemperamentTypes(String temperamentTypes) {
		this.temperamentTypes = temperamentTypes;
	}

	public void setEmotionAttachment(String emotionAttachment) {
		this.emotionAttachment = emotionAttachment;
	}

	public void setMateLivePrvc(int mateLivePrvc) {
		this.mateLivePrvc = mateLivePrvc;
	}

	public void setMateLiveCity(int mateLiveCity) {
		this.mateLiveCity = mateLiveCity;
	}

	public void setMateEducation(int mateEducation) {
		this.mateEducation = mateEducation;
	}

	public void setMateMaritalStatus(int mateMaritalStatus) {
		this.mateMaritalStatus = mateMaritalStatus;
	}

	/**
	 * Set the min and max as a pair; neither setter looks at the other bound.
	 */
	public void setMateAgeMin(int mateAgeMin) {
		this.mateAgeMin = mateAgeMin;
	}

	public void setMateAgeMax(int mateAgeMax) {
		this.mateAgeMax = mateAgeMax;
	}

	public void setMateHeightMin(int mateHeightMin) {
		this.mateHeightMin = mateHeightMin;
	}

	public void setMateHeightMax(int mateHeightMax) {
		this.mateHeightMax = mateHeightMax;
	}

	public void setMateWeightMin(int mateWeightMin) {
		this.mateWeightMin = mateWeightMin;
	}

	public void setMateWeightMax(int mateWeightMax) {
		this.mateWeightMax = mateWeightMax;
	}

	/**
	 * Lives only in memory and in Java serialization; the table never stores it.
	 */
	public void setFriends(AttentionUser friends) {
		this.friends = friends;
	}
}
