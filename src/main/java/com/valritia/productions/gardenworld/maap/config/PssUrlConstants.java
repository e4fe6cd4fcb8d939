/*
 * Central table of server endpoint addresses for the app. Each field is a full URL string made by
 * appending a REST path to a host value. The three upload endpoints build on
 * Constants.RESHOST_TOMCAT. Every other endpoint except DOWNLOAD_IMG goes through BASEURL, which
 * aliases Constants.PSSHOST, so changing that one host moves all of those calls together. All
 * fields are static and set once when the class is first initialised, and several paths contain
 * brace placeholders that callers must fill in before sending a request.
 */
package com.valritia.productions.gardenworld.maap.config;

/**
 * URL 
 * 
 */
public class PssUrlConstants {
	
	/**
	 * Unlike every other field, this one is not final and is not built from Constants, so any code
	 * can overwrite it at run time; readers always get whatever value it holds at the moment they
	 * read it.
	 */
	public static String DOWNLOAD_IMG = "http://res.kindergarten.example:8097/GW_RES/static/";
	
	/**
	 * The three upload endpoints share Constants.RESHOST_TOMCAT instead of BASEURL, so they can
	 * point at a different host from the REST calls below; the single-file path sits under /res
	 * while the multi-file one sits under /file.
	 */
	public static final String UPLOAD_IMG = Constants.RESHOST_TOMCAT + "/res/uploadFile";						//上传单个图片URL
	public static final String UPLOAD_IMGS = Constants.RESHOST_TOMCAT+"/file/uploadFileList";							//上传多个图片URL
	public static final String UPLOAD_MEDIA =Constants.RESHOST_TOMCAT + "/streamingmedia/uploadmedialist";		//上传短视频URL
	/**
	 * Alias of Constants.PSSHOST, read once during class initialisation; it must stay declared
	 * above every field that concatenates it, because Java rejects a simple-name forward reference
	 * inside a static field initialiser.
	 */
	public static final String BASEURL= Constants.PSSHOST;
	
	/** App版本 */
	public static final String UPDATE_ANDROID=BASEURL+"/rest/update/android";											
	
	/** 登入模块 */
	public static final String SESSION_LOGIN=BASEURL+"/rest/session/loginthird/maap";									//登入
	public static final String SCHOOL_GPS=BASEURL+"/rest/gpsSchool/get/schoolgps/bybus";									//校车版登入
	/**
	 * Like every field here, this holds only a path; the HTTP method, parameters and response
	 * handling all belong to whatever code sends the request.
	 */
	public static final String SESSION_LOGOUT=BASEURL+"/rest/session/logout";											//userid登出
	public static final String SESSION_REGISTER=BASEURL+"/rest/session/register";										//注册
	public static final String SESSION_PASS=BASEURL+"/rest/session/pass";  											//跳过
	public static final String REVOKEMAAP=BASEURL+"/rest/tasklist/update/revokemaap";  								//消息撤回
	public static final String SENDDETAIL=BASEURL+"/rest/tasklist/query/senddetail";
	public static final String TASKCOUNT=BASEURL+"/rest/tasklist/query/taskcount";
	public static final String SCHOOLBINGLIST=BASEURL+"/rest/schoolbing/query/schoolbinglist";							//学校信息
	public static final String Notice=BASEURL+"/rest/appnotice/query/list"; 	                                    //通告列表
	public static final String DESTORYNOTICE=BASEURL+"/rest/appnotice/create/record";									//销毁通告
	/** 设置模块 */
	public static final String SEEION_SET=BASEURL+"/rest/thirduser/update/maap/userinfo2";								//修改用户信息
	
	public static final String SHUFFLING=BASEURL+"/rest/advertisement/maasormaap/leyuan";								//广告轮播
	public static final String YUERLIEBIAO=BASEURL+"/rest/information/query/new/yezs";
	public static final String NKTOKEN=BASEURL+"/rest/rongcloud/query/nktoken";											//融云Token
	public static final String NOTIFICATION=BASEURL+"/rest/notification/get/maas2";										//消息列表    
	public static final String FINDMSGBYGCID=BASEURL+"/rest/notification/findmsg/bygcid";								//消息对话 
	public static final String UPDATESTATENOTIFICE=BASEURL+"/rest/notification/updatestate2";							//确认收到消息 
	public static final String QUERYBYNKCODE=BASEURL+"/rest//notification/allteacher";									//教师列表
	public static final String ADDNOTIFICATION=BASEURL+"/rest/notification/addnotification";							//发送消息
	
	/** 个人中心 */
	public static final String SEEION_QUERY=BASEURL+"/rest/thirduser/query/userinfo";									//查询个人信息
	
	/** MyKid (根据孩子列表) */
	public static final String DOCUMENT_BIND=BASEURL+"/rest/document/bind";												//绑定孩子信息
	public static final String DOCUMENT_REMOVEBIND=BASEURL+"/rest/document/removebind";									//解除绑定
	public static final String EXCHANGELISTBYID=BASEURL+"/rest/circle/teacher/query/exchangelistbyid";					//判断用户是否是亲友圈
	/**
	 * Shares the /rest/tasklist prefix with REVOKEMAAP, SENDDETAIL and TASKCOUNT in the login
	 * group, even though it is declared in this section.
	 */
	public static final String TASKMAAP=BASEURL+"/rest/tasklist/query/taskmaap";										//判断是否有待办事件
	
	/** Mamma(根据头像选择,成长资讯学校/宝宝)*/
	public static final String QUERY_INFORMATIONCONTENTBYID=BASEURL+"/rest/information/query/content/byid";				//根据ID查询文章
	/**
	 * Differs from QUERY_INFORMATIONCATE further down only by the trailing 2 in its path, so the
	 * two reach separate endpoints and are not aliases of each other.
	 */
	public static final String QUERY_INFORMATIONCATE2 =BASEURL+"/rest/infomation/query/catelist2";							//查询资讯类型
	public static final String KNOWLEDGELABEL=BASEURL+"/rest/knowledge/knowledgelabel";									//知识
	public static final String QUERYKNOWLEDGEBYLABELANDTITLE=BASEURL+"/rest/knowledge/queryknowledgebylabelandtitle2";	//知识库查询文章
	public static final String QUERY_INFORMATIONCONTENT2 =BASEURL+"/rest/infomation/query/infomation2";					//课程信息(根据标题查询列表)
	public static final String DOCUMENT_CHILDLIST=BASEURL+"/rest/document/childlist";									//查询绑定的孩子
	public static final String QUERY_CHILDINFO=BASEURL+"/rest/document/query/bindchildinfo";							//宝宝详情
	
	public static final String ATTENDANCE_QUERYDAY=BASEURL+"/rest/attendance/queryday";									//查询签到
	public static final String EMPDAY=BASEURL+"/rest/attendance/query/empday";											//老师签到列表 
	public static final String ATTENDANCE_QUERYMONTH=BASEURL+"/rest/attendance/querymonth";								//查询签到列表
	
	public static final String ATTENDANCE_LEAVE=BASEURL+"/rest/attendance/leave";										//申请请假
	public static final String TOTALORDER=BASEURL+"/rest/intergral/query/maas/totalorder";								//园区积分排名
	public static final String ATTENDANCE_LEAVE_QUERY=BASEURL+"/rest/attendance/queryleave";							//查询请假
	public static final String FOOD_QUERYDAY=BASEURL+"/rest/food/query/day/maa";										//查询食谱信息
	/**
	 * The braced segments are literal text in this string and nothing here substitutes them, so
	 * the caller must replace each one, for example turning .../queryweek/{s_id}/{child_id}/{week}
	 * into .../queryweek/12/34/5, before making the request.
	 */
	public static final String FOOD_QUERYWEEK=BASEURL+"/rest/food/queryweek/{s_id}/{child_id}/{week}";					//查询某周的食谱
	public static final String FOOD_QUERYNUTRITION=BASEURL+"/rest/food/querynutrition";									//查询营养元素（热量 蛋白质 脂肪  碳水化合物）	
	public static final String SCHOOL_QUERYINFO=BASEURL+"/rest/school/queryinfo";
	/**
	 * Uses the same placeholder convention as FOOD_QUERYWEEK, here with only the school and child
	 * segments.
	 */
	public static final String BIRTHDAT_REMIND=BASEURL+"/rest/birthday/{s_id}/{child_id}";								//生日提醒
	public static final String DELETEDATA=BASEURL+"/rest/notification/delete/bymainid/maas";				            //删除会话列表
	public static final String QUERY_PROVINCE=BASEURL+"/rest/query/province";											//查询省 
	public static final String QUERY_CITY=BASEURL+"/rest/query/city";													//查询市
	public static final String QUERY_ZONE=BASEURL+"/rest/query/zone";													//查询镇
	public static final String QUERY_NKINFO=BASEURL+"/rest/query/nkinfo";												//查询学校信息
	
	/** 体温、服药、进餐 */
	public static final String DAILYRECORD=BASEURL+"/rest/document/dailyrecord/{s_id}/{child_id}/{date}";				//体温、服药、进餐情况
	
	/** KidKing(孩童) */
	public static final String QUERY_COURSE=BASEURL+"/rest/query/weekCourse/{s_id}/{child_id}/{week}";                 //查询课程
	/**
	 * Takes a {term_id} segment where the other templates take a date or week; all three
	 * placeholders must be replaced before use.
	 */
	public static final String PHYSICALRECORD=BASEURL+"/rest/document/physicalrecord/{s_id}/{child_id}/{term_id}";		//体质问卷调查
	public static final String FINDPWD=BASEURL+"/rest/session/findpwd"; 												//忘记密码
    public static final String QUERYFEERECORD=BASEURL+"/rest/fee/queryfeerecord";										//本月生活
	/** Care(保育) */
	public static final String QUERY_MAAS_COMMUNICATE=BASEURL+"/rest/communicate/query/maas/communication";	    		//保育列表
	public static final String QUERY_COMMUNIDETAIL=BASEURL+"/rest/communicate/query/communicationdtl";					//保育详情
	
	/** Circle(亲友圈) */
	public static final String QUERY_CIRCLEFRIEDN=BASEURL+"/rest/circle/teacher/query/exchangelist2";					//教师亲友圈列表
	public static final String QUERY_CIRCLEFRIEDNME=BASEURL+"/rest/circle/query/sender2";								//亲友圈列表
	public static final String ADD_CIRCLEFRIEDN=BASEURL+"/rest/circle/create/leader/exchange";							//教师创建亲友圈话题
	public static final String ADD_CIRCLEFRIEDNASK=BASEURL+"/rest/circle/create/leader/exchangecomment2";				//教师创建评论
	public static final String DEL_CIRCLEINFO=BASEURL+"/rest/circle/delete/leader/exchangeinfo";						//删除亲友圈话题内容
	
	/** 成长资讯(资讯) */
	public static final String QUERY_INFORMATIONCATE=BASEURL+"/rest/infomation/query/catelist";							//查询资讯类型
	public static final String CREATE_INFORMATIONCATE=BASEURL+"/rest/infomation/create/cate";							//创建资讯类型;
	public static final String QUERY_INFORMATION=BASEURL+"/rest/infomation/query/infomationlist";						//查询文章;
	/**
	 * Differs from QUERY_INFORMATION only by the trailing 2, so the two are distinct endpoints and
	 * swapping one for the other reaches a different route.
	 */
	public static final String QUERY_INFORMATION2=BASEURL+"/rest/infomation/query/infomationlist2";						//查询文章;
	public static final String ADD_INFORMATIONREADNUM=BASEURL+"/rest/infomation/add/readnum";                           //增加阅读数
	
	/** 成长轨迹(班级) */
	public static final  String CATELIST2=BASEURL+"/rest/story/query/comment";									        //评论成长故事
	public static final  String ADD_SIGNUP=BASEURL+"/rest/infomation/add/addsignup/maap";								//招生报名;
	/**
	 * This path is character-for-character the same as QUERY_INFORMATIONCONTENT and MONITORING, so
	 * all three strings reach one endpoint.
	 */
	public static final  String QUERY_CONTENTBYTITLE=BASEURL+"/rest/infomation/query/infomation";						//查询文章内容
	
	/** 视频监控 */
	public static final String VIDEO_CHANNEL=BASEURL+"/rest/session/video/channel";										//查询摄像机信息
	public static final String VIDEO_ALLCHANNEL=BASEURL+"/rest/session/video/allchannel";								//查询所有摄像机信息ID
	public static final String QUERY_INFORMATIONCONTENT=BASEURL+"/rest/infomation/query/infomation";					//查询资讯内容
	/**
	 * An independent copy of the same string as QUERY_INFORMATIONCONTENT and QUERY_CONTENTBYTITLE;
	 * editing one field does not change the others, so they must be kept in step if the path
	 * moves.
	 */
	public static final String MONITORING=BASEURL+"/rest/infomation/query/infomation";
	
	/** 个人中心 */
	public static final String QUERY_INTERGRALS=  BASEURL+"/rest/intergral/query/maap/intergrals";						//查询用户积分
	public static final String QUERY_USERLEAVEL=BASEURL+"/rest/intergral/query/maap/userleavel";						//查 询积分等级
	public static final String CREATE_ADVISE=BASEURL+"/rest/advise/create/newadvise2";									//建议问题反馈
	/**
	 * {appid} is the only placeholder here and, as with the other templates, it is left for the
	 * caller to substitute.
	 */
	public static final String MIANAD=BASEURL+"/rest/promotion/image/carousel/{appid}";						        //平台主页广告
	
	/** 成长故事 */
	public static final String STORY_FINDCATE=BASEURL+"/rest/story/query/storycate";								    //故事类别
	public static final String STORY_FINDSTORYINFOEPISODE=BASEURL+"/rest/story/query/storyinfoepisode";					//故事集
	public static final String STORY_ADDPLAYERTIMES=BASEURL+"/rest/story/add/storyinfoplayertimes";						//故事集播放时间
	public static final String STORY_FINDSTORYLABEL=BASEURL+"/rest/story/query/storylabel";								//故事标签
	public static final String STORY_FINDSTORYINFO=BASEURL+"/rest/story/query/storyinfo";								//故事信息
	public static final String STORY_FINDSTORYBYLABELANDNAME=BASEURL+"/rest/story/query/storybylabelandname";			//根据标签查询故事
	public static final String GET_AGENT=BASEURL+"/rest/query/agentbysid";                                              //绑定的中心园
    public static final String GETUNNMSGCOUNT=BASEURL+"/rest/notification/getunopen/maas/count";                    //消息通告
    public static final String EMPDTL=BASEURL+"/rest/rongcloud/query/empdtl";                                       //查询用户详情
    public static final String HISTORYMSG=BASEURL+"/rest/notification/get/history";                                  //查询历史记录
    public static final String FINDMSGBYMAINID=BASEURL+"/rest/notification/findmsg/bymainid";                       //查询聊天列表记录
    public static final String ADD_ACCOUNT_DEVICES=BASEURL+"/rest/messagepush/devicesinfo";                         //增加设备信息
    public static final String RDSERVER=BASEURL+"/rest/pubconfig/query/rdserver";                                   //查询入口服务器IP
    public static final String FINDNOTIFICATIONBYID=BASEURL+"/rest/notification/findnoticebyid/maas2";
    public static final String ADDLOGDEBUG=BASEURL+"/rest/logdebug/add/unsid";                                      //调试
    /**
     * SERPHONEGETSMS and SERPHONECHECKSMS share the setphone/emp path and differ only in the last
     * segment; according to their own comments, the first sends a verification code and the second
     * checks it.
     */
    public static final String SERPHONEGETSMS=BASEURL+"/rest/session/setphone/emp/getsms";                          //发送验证码
    public static final String SERPHONECHECKSMS=BASEURL+"/rest/session/setphone/emp/checksms";                      //判断验证码
    /**
     * Most community endpoints end in 1 (cate1, showall1, comment1, title1), but browsenum and
     * commentdetail do not, so each path must be copied exactly rather than derived from the
     * pattern.
     */
    public static final String GET_COMMUNITY_CATE=BASEURL+"/rest/community/query/cate1";                            //社区类型1查询
    public static final String GET_COMMUNITY=BASEURL+"/rest/community/query/showall1";                              //模板1查询
    public static final String ADD_COMMUNITY_COMMENT=BASEURL+"/rest/community/save/comment1";                       //模板1保存评论
    public static final String DEL_COMMUNITY=BASEURL+"/rest/community/delete/title1";                               //模板1删除
    public static final String ADD_COMMUNITY_BROWSE=BASEURL+"/rest/community/add/browsenum";   					    //浏览数修改
    public static final String GET_COMMUNITY_COMMENT=BASEURL+"/rest/community/query/commentdetail";                 //模板评论内容查询
    public static final String ADD_COMMUNITY=BASEURL+"/rest/community/save/title1";  				                //模板1保存信息
    public static final String GETREMINDER=BASEURL+"/rest/messagepush/get/reminder/maas";                           //获取消息提醒
    /**
     * GETPATK and POSTPARK share the /rest/school prefix, one ending in nkagentinfo and the other
     * in update/maapinfo; their names suggest read and write, but the strings fix only the path,
     * not the HTTP method.
     */
    public static final String GETPATK=BASEURL+"/rest/school/nkagentinfo";                                          //园区信息
    public static final String POSTPARK=BASEURL+"/rest/school/update/maapinfo";                                     //园区信息修改
    public static final String TOOPEN=BASEURL+"/rest/maalogin/query/logincount";                                    //查询登录次数
    
}
