/*
 * Serializable holder for one user's account, contact, points, referral, earnings and profile
 * values, each kept in a field whose getter and setter return and store the value unchanged, with
 * no checks or derived values. It keeps BaseEntity's JSON hooks, so fromJson returns false and
 * toJson gives an empty object; callers fill a User by calling the setters one by one.
 */
package com.fenlavia.qmykl.entity;

public class User extends BaseEntity {

	/**
	 * Serialization version tag; changing it makes Users serialized under the old value fail to
	 * deserialize with InvalidClassException, so keep it stable while stored instances may exist.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Only newRedPacketStatus is initialized, so on a new User every String getter returns null
	 * and every numeric getter returns 0 until its setter runs; callers must allow for null
	 * strings.
	 */
	private String id;// 用户id
	private String mobile;// 用户电话号码
	private String number;// 用户数字号
	private String qq;// 用户QQ号
	private String alipay;//用户支付宝账号
    private String referer;
    private String nickname;
    private String md5Pass;
    private String bindTel;
    private String headUrl;
    private String openId;
	/**积分管理*/
	private long points_count;// 积分
	/**
	 * Stored separately from points_count; nothing in this class keeps the two totals in step, so
	 * setting one leaves the other unchanged.
	 */
	private long available_points_count;// 积分
	/**
	 * Starts at 1 rather than the int default 0, so getNewRedPacketStatus on a new User returns 1
	 * until setNewRedPacketStatus overwrites it.
	 */
	private int newRedPacketStatus = 1;
	/**
	 * Any int passed to setSpread_valid is kept as is; no range is enforced.
	 */
	private int spread_valid; // 推广员标志
	private long spread_count; // 推荐赚次数；
	private int refererVisible;
	private int refererVisible2;
	private int inviteVisible;
	private int inviteTwoCount;

	public int getInviteTwoCount() {
		return inviteTwoCount;
	}

	public void setInviteTwoCount(int inviteTwoCount) {
		this.inviteTwoCount = inviteTwoCount;
	}

	private int tasks_count;
	private int sgin_count; // 签到次数；
	private int isFinishInvitationTask;
	private int level;	//等级
	private int referer_count; // 推荐注册用户次数
	private int vipType; //VIP 标志
    /**
     * timeKey, sex, job, birthday, shareCount, role and downTaskCount have no access modifier, so
     * other classes in the entity package can read and write them directly, bypassing their
     * setters.
     */
    int timeKey;
	public static final int MONITOR = 10;
	public static final int CDR = 11;
    int sex;
    int job;
    String birthday;
    int shareCount;
    int role;
    int downTaskCount;
    /**
     * klbc, balance and outCash are doubles and regDate a long; the class does no rounding, unit
     * handling or conversion on any of them.
     */
    private double klbc;
    private long regDate;
    private double balance;
    private double outCash; //累计提现
    private int tudiCount;
	private int tusunCount;
    private int auth;//是否实名认证
	private int dailyPoint; //每日积分数
	private int adCount;
	private String alipayAccount;
	private String alipayName;
	private int calcPower;
	private int dailyAdCount;
	private long lockDate;
	private String realName;
	private int treasureNum;
	private String wx;

	public int getDailyPoint() {
		return dailyPoint;
	}

	public void setDailyPoint(int dailyPoint) {
		this.dailyPoint = dailyPoint;
	}

	public int getTimeKey() {
		return timeKey;
	}

	public void setTimeKey(int timeKey) {
		this.timeKey = timeKey;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getDownTaskCount() {
		return downTaskCount;
	}

	public void setDownTaskCount(int downTaskCount) {
		this.downTaskCount = downTaskCount;
	}

	public int getRefererVisible() {
		return refererVisible;
	}

	public void setRefererVisible(int refererVisible) {
		this.refererVisible = refererVisible;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public long getPoints_count() {
		return points_count;
	}

	public void setPoints_count(long points_count) {
		this.points_count = points_count;
	}

	public long getAvailable_points_count() {
		return available_points_count;
	}

	public void setAvailable_points_count(long available_points_count) {
		this.available_points_count = available_points_count;
	}

	public int getTasks_count() {
		return tasks_count;
	}

	public void setTasks_count(int tasks_count) {
		this.tasks_count = tasks_count;
	}

	public int getSgin_count() {
		return sgin_count;
	}

	public void setSgin_count(int sgin_count) {
		this.sgin_count = sgin_count;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getReferer_count() {
		return referer_count;
	}

	public void setReferer_count(int referer_count) {
		this.referer_count = referer_count;
	}

	public long getSpread_count() {
		return spread_count;
	}

	public void setSpread_count(long spread_count) {
		this.spread_count = spread_count;
	}

	public String getBindTel() {
		return bindTel;
	}

	public void setBindTel(String bindTel) {
		this.bindTel = bindTel;
	}

	public int getSpread_valid() {
		return spread_valid;
	}

	public void setSpread_valid(int spread_valid) {
		this.spread_valid = spread_valid;
	}

	public String getMd5Pass() {
		return md5Pass;
	}

	public void setMd5Pass(String md5Pass) {
		this.md5Pass = md5Pass;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public int getVipType() {
		return vipType;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getJob() {
		return job;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getNewRedPacketStatus() {
		return newRedPacketStatus;
	}

	public void setNewRedPacketStatus(int newRedPacketStatus) {
		this.newRedPacketStatus = newRedPacketStatus;
	}

	public int getIsFinishInvitationTask() {
		return isFinishInvitationTask;
	}

	/**
	 * The argument, named reward, is stored unchanged in isFinishInvitationTask; no other field is
	 * touched.
	 */
	public void setIsFinishInvitationTask(int reward) {
		this.isFinishInvitationTask = reward;
	}

	public long getRegDate() {
		return regDate;
	}

	public void setRegDate(long regDate) {
		this.regDate = regDate;
	}

	/**
	 * Returns the stored double as is, so any rounding or currency formatting is up to the caller.
	 */
	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getOutCash() {
		return outCash;
	}

	public void setOutCash(double outCash) {
		this.outCash = outCash;
	}

	public int getInviteVisible() {
		return inviteVisible;
	}

	public void setInviteVisible(int inviteVisible) {
		this.inviteVisible = inviteVisible;
	}

	public int getTudiCount() {
		return tudiCount;
	}

	public void setTudiCount(int tudiCount) {
		this.tudiCount = tudiCount;
	}

	public int getTusunCount() {
		return tusunCount;
	}

	public void setTusunCount(int tusunCount) {
		this.tusunCount = tusunCount;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public int getRefererVisible2() {
		return refererVisible2;
	}

	public void setRefererVisible2(int refererVisible2) {
		this.refererVisible2 = refererVisible2;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getWx() {
		return wx;
	}

	public void setWx(String wx) {
		this.wx = wx;
	}

	public int getAdCount() {
		return adCount;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public int getCalcPower() {
		return calcPower;
	}

	public void setCalcPower(int calcPower) {
		this.calcPower = calcPower;
	}

	public int getTreasureNum() {
		return treasureNum;
	}

	public void setTreasureNum(int treasureNum) {
		this.treasureNum = treasureNum;
	}

	public int getDailyAdCount() {
		return dailyAdCount;
	}

	public void setDailyAdCount(int dailyAdCount) {
		this.dailyAdCount = dailyAdCount;
	}

	public String getAlipayName() {
		return alipayName;
	}

	public void setAlipayName(String alipayName) {
		this.alipayName = alipayName;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	public double getKlbc() {
		return klbc;
	}

	public void setKlbc(double klbc) {
		this.klbc = klbc;
	}

	/**
	 * Static, so it is not a per-instance property; Java serialization reads the constant field
	 * itself, not this method.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
