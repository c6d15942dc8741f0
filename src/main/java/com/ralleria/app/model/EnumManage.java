/*
 * Holds the status and type enums exchanged with the server. Each constant's name is its wire
 * value, and it is restored with valueOf, which matches case exactly. Renaming a constant
 * therefore breaks parsing of that value. Some enums also carry a Chinese label for display,
 * returned by value().
 */
package com.ralleria.app.model;

/**
 * 枚举管理：服务器以常量名称传递这些状态（valueOf按名称还原），value()为界面显示的中文名称
 */
public class EnumManage {

	/** 排序方式 */
	public enum OrderType {
		/**
		 * Lower-case names are sent as-is, so the server must accept exactly asc and desc.
		 */
		asc, desc
	}

	/** 统计图表的用户角色：老板、负责人、普通员工 */
	public enum ActionEnum {
		Boss, Principal, Normal
	}

	/** 活动分类 */
	public enum ActiveTypeEnum {
		create, update, delete, comment, reply
	}

	/** 活动模块，与详情页面的类名一致 */
	public enum ActiveModelEnum {
		/**
		 * Mixed-case names must match the server text exactly for valueOf to find them.
		 */
		Client, Linkman, Reservation, Negotiation, Business, Contract, ProceedsPlan, Community, Announcement, Memorandum, Signin, Leave
	}

	/** 商机表单状态：自定义、正常、成交、失败、放弃 */
	public enum BusinessEnum {
		defined, normal, success, fail, giveup
	}

	/** 评论（对象）类型：文字、图片、语音 */
	public enum CommentModelEnum {
		text, image, voice
	}

	/** 评论审批状态：请审、同意、不同意 */
	public enum CommentState {
		request, agree, disagree
	}

	/** 合同表单状态：自定义、未开始、实施中、暂停中、完成、中止、撤销 */
	public enum ContractEnum {
		defined, nostart, force, pause, finish, discontinue, cancel
	}

	/** 动态事件 */
	public enum EventEnum {
		/**
		 * name() is what travels to the server; value() is only the display label.
		 */
		create("新建"), update("修改"), delete("删除"), comment("评论");
		private final String value;

		EventEnum(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	/** 请假表单状态 */
	public enum LeaveEnum {
		running("审批中"), agree("已批准"), disagree("未批准");
		private final String value;

		LeaveEnum(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	/** 坐标类型 */
	public enum LocTypeEnum {
		/**
		 * Coordinate system names are kept lower case to match the strings used by the location
		 * data.
		 */
		gcj02, bd09, bd09ll
	}

	/** 洽谈表单状态 */
	public enum NegotiationEnum {
		normal, finish, cancel
	}

	/** 洽谈（拜访）来源 */
	public enum NegotiationFrom {
		business, contract
	}

	/** 备忘录提醒类型 */
	public enum NoticeTypeEnum {
		notice("告知"), remind("提醒");
		private final String value;

		NoticeTypeEnum(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	/** 回款计划状态 */
	public enum ProceedsPlanEnum {
		/**
		 * Unlike most enums here, these constants are capitalised, and the server must send them
		 * that way.
		 */
		Plan("计划"), Invoice("已开票"), Unfinished("待完成"), Finish("完成"), Cancel("取消");
		private final String value;

		ProceedsPlanEnum(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	/** 拜访表单状态 */
	public enum ReservationEnum {
		normal("正常"), finish("完成"), cancel("取消");
		private final String value;

		ReservationEnum(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	/** 性别 */
	public enum SexEnum {
		male, female
	}
}
