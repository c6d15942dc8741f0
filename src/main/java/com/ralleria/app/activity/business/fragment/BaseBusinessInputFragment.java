/*
 * Collects and validates the fields of a business record, keeps a per-product map of demand lines
 * whose totals drive the displayed prices, cost and gross margin, and sends the result to the
 * server. Saving runs as a chain: getValue validates the fields and builds entityTemp.
 * isNeedApprove then asks the server whether a price confirmation is needed, which leads either to
 * needApprove and an approver picked under REQUEST_USER, or to a plain confirm dialog. Both paths
 * end in submit. Picker screens answer through onActivityResult, keyed by the REQUEST_ constants.
 * demandMap, userIds and userNames are shared by fillUI, the pickers and getValue.
 */
package com.ralleria.app.activity.business.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseInputFragment;
import com.ralleria.app.activity.common.view.InputAlertDialog;
import com.ralleria.app.api.OperationResponseHandler;
import com.ralleria.app.api.remote.BusinessApi;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Business;
import com.ralleria.app.model.entity.Demand;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.model.entity.list.UserViewList;
import com.ralleria.app.model.entity.result.KeyResult;
import com.ralleria.app.model.entity.result.ResponseKeyResult;
import com.ralleria.app.model.entity.view.LinkmanEasyView;
import com.ralleria.app.model.entity.view.ProductView;
import com.ralleria.app.model.entity.view.UserEasyView;
import com.ralleria.app.model.entity.view.UserView;
import com.ralleria.app.path.BusinessPath;
import com.ralleria.app.path.ContractPath;
import com.ralleria.app.path.DemandPath;
import com.ralleria.app.path.ProductPath;
import com.ralleria.app.path.UserPath;
import com.ralleria.app.ui.list.DemandListView;
import com.ralleria.app.utils.ArithUtil;
import com.ralleria.app.utils.StringUtils;
import com.ralleria.app.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBusinessInputFragment extends BaseInputFragment<Business> {

	/**
	 * Request codes passed to the picker and demand screens and matched in onActivityResult; a
	 * product chosen under REQUEST_PRODUCT leads on to the demand form under REQUEST_DEMAND.
	 */
	protected static final int REQUEST_VISITMAN = 10001;
	protected static final int REQUEST_PRODUCT = 10002;
	protected static final int REQUEST_DEMAND = 10003;
	protected static final int REQUEST_USER = 10004;

	/**
	 * Argument key for the negotiation id; when present, initData loads that negotiation's details
	 * and getValue sends the id with the saved business.
	 */
	public static final String BUNDLE_KEY_DISPLAY_NEGOTIATIONID = "BUNDLE_KEY_DISPLAY_NEGOTIATIONID";

	protected ReadView mRdvBusinessClient;
	protected InputView mInvBusinessName;
	protected ReadView mRdvBusinessStep;
	protected ReadView mRdvBusinessPossibility;
	protected ReadView mRdvBusinessSalesArea;
	protected ReadView mRdvBusinessPreDate;
	protected ReadView mRdvBusinessDemandPrice;
	protected ReadView mRdvBusinessProductPrice;
	protected ReadView mRdvBusinessProductCost;
	protected ReadView mRdvBusinessDeliveryDate;
	protected ReadView mRdvBusinessVisitMan;

	protected InputView mInvBusinessMoney;
	protected ReadView mRdvBusinessGrossMargin;
	protected InputView mInvBusinessOthers;

	protected ReadView mRdvBusinessLinkman;
	protected DemandListView mlvBusinessDemand;
	protected Button mBtnAddProduct;
	protected Button mBtnSave;

	/**
	 * Step set in fillUI and read back from the step view in getValue; fillUI leaves it null when
	 * the loaded record lacks either the step id or the step name.
	 */
	protected DictEntry businessStep;
	
	protected String negotiationId;

	/**
	 * Demand lines keyed by product id, so each product appears at most once and a repeated
	 * product merges into its entry; null until fillUI loads one or the first demand comes back.
	 */
	protected Map<String, Demand> demandMap;
	protected Map<String, Demand> demandTempMap;
	
	/**
	 * Index-matched arrays of the chosen visit people; the ids preselect entries in the
	 * multi-picker and are joined with ';' into visitmanIds on save.
	 */
	protected String[] userIds;
	protected String[] userNames;
	
	@Override
	protected void initCustomArguments(Bundle arguments) {
		super.initCustomArguments(arguments);
		// May be null; initData and getValue both treat a null or empty value as no negotiation.
		negotiationId = arguments.getString(BUNDLE_KEY_DISPLAY_NEGOTIATIONID);
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mRdvBusinessClient = (ReadView) view.findViewById(R.id.input_business_client);
		mInvBusinessName = (InputView) view.findViewById(R.id.input_business_name);
		mRdvBusinessStep = (ReadView) view.findViewById(R.id.input_business_step);
		mRdvBusinessPossibility = (ReadView) view.findViewById(R.id.input_business_possibility);
		mRdvBusinessSalesArea = (ReadView) view.findViewById(R.id.input_business_salesarea);
		mRdvBusinessPreDate = (ReadView) view.findViewById(R.id.input_business_predate);
		mRdvBusinessDemandPrice = (ReadView) view.findViewById(R.id.input_business_demandprice);
		mRdvBusinessProductPrice = (ReadView) view.findViewById(R.id.input_business_productprice);
		mRdvBusinessProductCost = (ReadView) view.findViewById(R.id.input_business_productcost);
		mInvBusinessMoney = (InputView) view.findViewById(R.id.input_business_money);
		mRdvBusinessGrossMargin = (ReadView) view.findViewById(R.id.input_business_grossmargin);
		mRdvBusinessDeliveryDate = (ReadView) view.findViewById(R.id.input_business_deliverydate);
		mInvBusinessOthers = (InputView) view.findViewById(R.id.input_business_others);
		mRdvBusinessLinkman = (ReadView) view.findViewById(R.id.input_business_linkman);
		mRdvBusinessVisitMan = (ReadView) view.findViewById(R.id.input_business_visitman);
		mlvBusinessDemand = (DemandListView) view.findViewById(R.id.input_business_demand);
		mBtnAddProduct = (Button) view.findViewById(R.id.btn_add_product);
		mBtnSave = (Button) view.findViewById(R.id.btn_save);
		
		// Only the money field is watched, so gross margin is recomputed on each change to it,
		// including values set by fillUI and updateProductMoney.
		mInvBusinessMoney.getmEtText().addTextChangedListener(myTextWatcher);
		
		// All picker rows and both buttons route to this fragment's onClick, which switches on the
		// view id.
		mRdvBusinessStep.setOnClickListener(this);
		mRdvBusinessPossibility.setOnClickListener(this);
		mRdvBusinessSalesArea.setOnClickListener(this);
		mRdvBusinessPreDate.setOnClickListener(this);
		mRdvBusinessDeliveryDate.setOnClickListener(this);
		mRdvBusinessVisitMan.setOnClickListener(this);
		mBtnAddProduct.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);

	}

	/**
	 * Keeps gross margin equal to the negotiated money minus the total product cost.
	 */
	private TextWatcher myTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty or unparsable money counts as 0, and cost is read from the product-cost view.
			// Example: money 1200 and cost 850.5 give 349.5, shown as 349.50.
			double in = StringUtils.isNotEmpty(mInvBusinessMoney.getmEtTextText()) ? StringUtils.toDouble(mInvBusinessMoney
					.getmEtTextText(), 0d) : 0;
			double prontcost = StringUtils.isNotEmpty(mRdvBusinessProductCost.getmTvTextText()) ? Double
					.parseDouble(mRdvBusinessProductCost.getmTvTextText()) : 0;
			double money = ArithUtil.round(in - prontcost, 2);
			mRdvBusinessGrossMargin.setTextValue(String.format("%.2f", money));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each picker reply is matched by request code; a missing intent, extras bundle or payload
		// either ends the handling with no effect or shows a toast.
		if(requestCode == BaseBusinessInputFragment.REQUEST_VISITMAN)
    	{
    		if (resultCode == Activity.RESULT_OK) 
    		{
    			if (data != null) 
    			{
    				Bundle bundle = data.getExtras();
    				if(bundle != null)
    				{
    					// The picker returns the whole selection, so both arrays are replaced
    					// rather than appended to.
    					UserViewList localResult = (UserViewList) bundle.getSerializable("BUNDLE_KEY_RESULT");
    					
    					List<UserView> users = localResult.getList();
    					userIds = UserView.getIds(users);
    					userNames = UserView.getNames(users);
    					mRdvBusinessVisitMan.setTextValue(StringUtils.toString(userNames, ";"));
    				}
    			}

    		}
    	}
		else if(requestCode == BaseBusinessInputFragment.REQUEST_PRODUCT)
    	{
			if (resultCode == Activity.RESULT_OK) 
    		{
				if (data != null) 
    			{
    				Bundle bundle = data.getExtras();
    				if(bundle != null)
    				{
    					// A picked product is not yet a demand: the demand form opens for its id,
    					// and that form's answer comes back under REQUEST_DEMAND.
    					ProductView product = (ProductView) bundle.getSerializable("ProductView");
    					if(product != null) 
    					{
    						DemandPath.showDemandInputNewForResult(this, BaseBusinessInputFragment.REQUEST_DEMAND, product.getId(), null);
						}
    					else
    					{
    						AppContext.showToastShort("选择失败！");
    					}
    				}
    			}
    		}
    	}
		else if(requestCode == BaseBusinessInputFragment.REQUEST_DEMAND)
    	{
			// The demand form's result codes select the action, and every branch finds the entry
			// by the demand's product id.
			if (resultCode == 0) 
    		{// 添加
				if (data != null) 
				{
					Bundle bundle = data.getExtras();
    				if(bundle != null)
    				{
    					Demand demand = (Demand)bundle.getSerializable("Demand");
    					if(demand != null) 
    					{
    						// Created lazily, so adding a demand works before any record has been
    						// loaded.
    						if(demandMap == null) demandMap = new HashMap<String, Demand>();
    						// Product already listed: quantities add up, while price, cost and
    						// requirements take the new values and the totals are recomputed.
    						// Example: existing num 2 plus new num 3 at price 10 gives num 5 and a
    						// totalPrice of 50.0.
    						if(demandMap.containsKey(demand.getProduct().getId())) 
							{
    							Demand temp = demandMap.get(demand.getProduct().getId());
    							temp.setProduct(demand.getProduct());
    							temp.setNum(temp.getNum() + demand.getNum());
    							temp.setPrice(demand.getPrice());
    							
    							temp.setCost(demand.getProduct().getCost());
    							
    							temp.setTotalPrice(ArithUtil.round(ArithUtil.mul(demand.getPrice(), temp.getNum()), 2));
    							temp.setTotalCost(ArithUtil.round(ArithUtil.mul(demand.getProduct().getCost(), temp.getNum()), 2));
    							temp.setRequirements(demand.getRequirements());
							}
    						else
    						{
    							demandMap.put(demand.getProduct().getId(), demand);
    						}
    						
    						// true overwrites the money field with the new demand total, and that
    						// change also refreshes the gross margin.
    						updateProductMoney(true);
						}
    					else
    					{
    						AppContext.showToastShort("添加失败！");
    					}
    				}
				}
			}
			else if (resultCode == 1) 
    		{// 更新
				if (data != null) 
				{
					Bundle bundle = data.getExtras();
    				if(bundle != null)
    				{
    					Demand demand = (Demand)bundle.getSerializable("Demand");
    					if(demand != null) 
    					{
    						if(demandMap == null) demandMap = new HashMap<String, Demand>();
    						// Unlike the add branch, the quantity is replaced instead of summed,
    						// and a product not already in the map is not inserted.
    						if(demandMap.containsKey(demand.getProduct().getId())) 
							{
    							Demand temp = demandMap.get(demand.getProduct().getId());
    							temp.setProduct(demand.getProduct());
    							temp.setNum(demand.getNum());
    							temp.setPrice(demand.getPrice());
    							
    							temp.setCost(demand.getProduct().getCost());
    							
    							temp.setTotalPrice(ArithUtil.round(ArithUtil.mul(demand.getPrice(), temp.getNum()), 2));
    							temp.setTotalCost(ArithUtil.round(ArithUtil.mul(demand.getProduct().getCost(), temp.getNum()), 2));
    							temp.setRequirements(demand.getRequirements());
							}
    						
    						updateProductMoney(true);
						}
    					else
    					{
    						AppContext.showToastShort("添加失败！");
    					}
    				}
				}
			}
			else if (resultCode == 3) 
    		{// 删除
				if (data != null) 
				{
					Bundle bundle = data.getExtras();
    				if(bundle != null)
    				{
    					Demand demand = (Demand)bundle.getSerializable("Demand");
    					if(demand != null) 
    					{
    						if(demandMap == null) demandMap = new HashMap<String, Demand>();
    						// An unknown product id leaves the map as it was, but the totals and
    						// list are still redrawn.
    						if(demandMap.containsKey(demand.getProduct().getId())) 
							{
    							demandMap.remove(demand.getProduct().getId());
							}
    						
    						updateProductMoney(true);
						}
    					else
    					{
    						AppContext.showToastShort("删除失败！");
    					}
    				}
				}
			}
		}
		else if(requestCode == BaseBusinessInputFragment.REQUEST_USER)
		{
			if (resultCode == Activity.RESULT_OK) 
			{
				if (data != null) 
				{
					Bundle bundle = data.getExtras();
					if(bundle != null)
					{
						UserView user = (UserView)bundle.getSerializable("UserView");
						if(user != null) {
							// The approver id goes onto the entityTemp built in getValue, whose
							// approverText needApprove already set; confirming the dialog sends
							// the record.
							entityTemp.setApproverId(user.getId());
							UIHelper.showSureDialog(getActivity(), "","确认人："+user.getName()+"，确定提交吗？",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											submit();
										}
									});
						}
						else
    					{
    						AppContext.showToastShort("选择失败！");
    					}
					}
				}
			}
		}
	}
	
	/**
	 * Without a negotiation id, no detail request is made here.
	 */
	@Override
	protected void initData() {
		// 加载商谈详情
		if(StringUtils.isNotEmpty(negotiationId)) BusinessApi.initBusinessDetail(negotiationId, mHandler);
	}
	
	@Override
	protected Business parseData(String data) throws Exception {
		return Business.parse(data);
	}
	
	/**
	 * Copies entity into the views, using empty strings where text is missing.
	 */
	@Override
	protected void fillUI() {
		mRdvBusinessClient.setTextValue(StringUtils.isNotEmpty(entity.getClientName()) ? entity.getClientName() : "");
		mInvBusinessName.setTextValue(StringUtils.isNotEmpty(entity.getName()) ? entity.getName() : "");
		
		mRdvBusinessStep.clearTextValue();
		// Step, possibility and sales area each get a DictEntry as the view value only when both
		// id and name are present; otherwise the value is null, and getValue treats the field as
		// unset.
		if(StringUtils.isNotEmpty(entity.getStepName()) && StringUtils.isNotEmpty(entity.getStepId())) 
			businessStep = new DictEntry(entity.getStepId(), entity.getStepName(), entity.getStepValue());
		else 
			businessStep = null;
		
		mRdvBusinessStep.setTextValue(businessStep != null ? businessStep.getName() : "", businessStep != null ? businessStep : null);
		
		mRdvBusinessPossibility.clearTextValue();
		mRdvBusinessPossibility.setTextValue(StringUtils.isNotEmpty(entity.getPossibilityName()) ? entity.getPossibilityName() : "", 
				StringUtils.isNotEmpty(entity.getPossibilityName()) && StringUtils.isNotEmpty(entity.getPossibilityId()) ? new DictEntry(entity.getPossibilityId(), entity.getPossibilityName()) : null);
		
		mRdvBusinessSalesArea.clearTextValue();
		mRdvBusinessSalesArea.setTextValue(StringUtils.isNotEmpty(entity.getSalesAreaName()) ? entity.getSalesAreaName() : "", 
				StringUtils.isNotEmpty(entity.getSalesAreaName()) && StringUtils.isNotEmpty(entity.getSalesAreaId()) ? new DictEntry(entity.getSalesAreaId(), entity.getSalesAreaName()) : null);
		
		mRdvBusinessPreDate.setTextValue(StringUtils.isNotEmpty(entity.getPreDate()) ? entity.getPreDate() : "");
		// Setting money fires the watcher, but the line after it overwrites the margin with the
		// stored gross margin.
		mInvBusinessMoney.setTextValue(String.valueOf(entity.getMoney()));
		mRdvBusinessDeliveryDate.setTextValue(StringUtils.isNotEmpty(entity.getDeliveryDate()) ? entity.getDeliveryDate() : "");
		
		mRdvBusinessGrossMargin.setTextValue(String.valueOf(entity.getGrossMargin()));
		mInvBusinessOthers.setTextValue(StringUtils.isNotEmpty(entity.getOthers()) ? entity.getOthers() : "");
		
		if(((Business)entity).getLinkman() != null)
			mRdvBusinessLinkman.setTextValue(StringUtils.toString(LinkmanEasyView.getNames(((Business)entity).getLinkman()), ";"));
		else
			mRdvBusinessLinkman.setTextValue("");
		
		// Visit people from the record replace any earlier selection; a null list clears both
		// arrays, so the picker opens with nothing preselected.
		if(((Business)entity).getVisitMan() != null) 
		{
			List<UserEasyView> users = ((Business)entity).getVisitMan();
			userIds = UserEasyView.getIds(users);
			userNames = UserEasyView.getNames(users);
			mRdvBusinessVisitMan.setTextValue(StringUtils.toString(userNames, ";"));
		}
		else
		{
			userIds = null;
			userNames = null;
			mRdvBusinessVisitMan.setTextValue("");
		}
		
		// false keeps the loaded money instead of replacing it with the demand total;
		// demandTempMap is its own HashMap holding the same entries.
		if(((Business)entity).getDemandMap() != null)
		{
			demandMap = ((Business)entity).getDemandMap();
			demandTempMap = new HashMap<String, Demand>();
			demandTempMap.putAll(this.demandMap);
			updateProductMoney(false);
		}
	}
	
	/**
	 * Sums three totals over every demand: quoted price, product list price and product cost, each
	 * times the quantity. Each term is rounded to two decimals before it is added. Example:
	 * demands of 3 at 10 and 4 at 2.5 give a demand total of 40.0. With no demands all three show
	 * 0.0 and the list is emptied.
	 */
	private void updateProductMoney(boolean isReset) {
		List<Demand> tempList = new ArrayList<Demand>();
		double totaldemandprice = 0;
		double totalprice = 0;
		double totalcost = 0;
		if(demandMap != null && demandMap.size() > 0) 
		{
			for(Demand temp : demandMap.values()) 
			{
				totaldemandprice = ArithUtil.round((ArithUtil.round(ArithUtil.mul(temp.getPrice(), temp.getNum()), 2) + totaldemandprice), 2);
				totalprice = ArithUtil.round((ArithUtil.round(ArithUtil.mul(temp.getProduct().getPrice(), temp.getNum()), 2) + totalprice), 2);
				totalcost = ArithUtil.round((ArithUtil.round(ArithUtil.mul(temp.getProduct().getCost(), temp.getNum()), 2) + totalcost), 2);
				tempList.add(temp);
			}
		}
		
		// Product cost is written before money is reset, so the watcher fired by the reset
		// subtracts the new cost, not the old one.
		mRdvBusinessDemandPrice.setTextValue(String.valueOf(totaldemandprice));
		mRdvBusinessProductPrice.setTextValue(String.valueOf(totalprice));
		mRdvBusinessProductCost.setTextValue(String.valueOf(totalcost));
		
		// 设置商谈金额为默认报价
		if(isReset) mInvBusinessMoney.setTextValue(String.valueOf(totaldemandprice));
		
		// The list is rebuilt from scratch each time, in the HashMap's iteration order.
		mlvBusinessDemand.removeAllViews();
		
		mlvBusinessDemand.addListItem(myListViewClickListener, tempList);
	}
	
	/**
	 * Each list row carries its Demand as the view tag; tapping a row opens the demand form in
	 * update mode under the same REQUEST_DEMAND code.
	 */
	private View.OnClickListener myListViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Demand demand = (Demand)v.getTag();
        	if(demand != null) {
        		DemandPath.showDemandInputUpdateForResult(BaseBusinessInputFragment.this, REQUEST_DEMAND, demand, null);
        	}
        }
    };
	
	@Override
	public void onClick(View v) {
		// Dictionary rows pass their type number as it stands to requestDictData, together with
		// the tapped view.
		switch (v.getId()) {
		case R.id.btn_add_product:
			ProductPath.showProductSinglePickListForResult(this, BaseBusinessInputFragment.REQUEST_PRODUCT, 10, getViewLocation(v));
			break;
		case R.id.input_business_step:
		{
			v.requestFocus();
			requestDictData(7, (ReadView)v, false);
		}
			break;
		case R.id.input_business_possibility:
		{
			v.requestFocus();
			requestDictData(10, (ReadView)v, false);
		}

			break;
		case R.id.input_business_predate:
		// Both date rows share one handler; the date picker writes into the tapped row's own text
		// view.
		case R.id.input_business_deliverydate:
		{
			v.requestFocus();
			ReadView targetView = (ReadView)v;
			UIHelper.showDatePickDialog(getActivity(), targetView.getmTvText(), 30, 30);
		}
			
			break;
		case R.id.input_business_salesarea:
		{
			v.requestFocus();
			requestDictData(9, (ReadView)v, false);
		}
			break;
		case R.id.input_business_visitman:
		{
			v.requestFocus();
			// The current userIds are passed, so the picker opens with the existing visit people
			// selected.
			UserPath.showMemberMultiplePickListForResult(
					this, 
					BaseBusinessInputFragment.REQUEST_VISITMAN, 
					13, 
					"", 
					StringUtils.toList(userIds), 
					getViewLocation(v));
		}
			
			break;
		case R.id.btn_save:
			saveData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the required fields in order (name, step, possibility, sign date) and stops with a
	 * toast at the first empty one. On success it builds a fresh entityTemp and starts the
	 * approval check. It always returns false, because the save goes on asynchronously through
	 * isNeedApprove and not through the return value.
	 */
	@Override
	protected boolean getValue() {
		String strName = mInvBusinessName.getmEtTextText();
		
		if(StringUtils.isEmpty(strName)) 
		{
			AppContext.showToastShort("业务名称不能为空！");
			mInvBusinessName.getmEtText().requestFocus();
		}
		else
		{
			// Read back from the view on each save, so whatever the step view now holds replaces
			// the value fillUI set.
			businessStep = (DictEntry) (mRdvBusinessStep.getTextValue() != null ? (DictEntry)mRdvBusinessStep.getTextValue() : null);
			String businessStepId = businessStep != null ? businessStep.getId() : "";
			
			if(StringUtils.isEmpty(businessStepId))
			{
				AppContext.showToastShort("业务阶段不能为空！");
				mRdvBusinessStep.getmTvText().requestFocus();
			}
			else
			{
				String businessPossibilityId = mRdvBusinessPossibility.getTextValue() != null ? ((DictEntry)mRdvBusinessPossibility.getTextValue()).getId() : "";
				
				if(StringUtils.isEmpty(businessPossibilityId))
				{
					AppContext.showToastShort("可能性不能为空！");
					mRdvBusinessPossibility.getmTvText().requestFocus();
				}
				else
				{
					String strPreDate = mRdvBusinessPreDate.getmTvTextText();
					
					if(StringUtils.isEmpty(strPreDate))
					{
						AppContext.showToastShort("可签时间不能为空！");
					}
					else
					{
						// A new Business on each save; optional fields are set only when
						// non-empty, so blank ones keep the entity's defaults.
						entityTemp = new Business();
						if(StringUtils.isNotEmpty(negotiationId)) entityTemp.setNegotiationId(negotiationId);
						entityTemp.setName(strName);
						entityTemp.setStepId(businessStepId);
						entityTemp.setPossibilityId(businessPossibilityId);
						if(mRdvBusinessSalesArea.getTextValue() != null) entityTemp.setSalesAreaId(((DictEntry)mRdvBusinessSalesArea.getTextValue()).getId());
						entityTemp.setPreDate(strPreDate);
						// Money text that cannot be parsed is stored as 0.
						if(StringUtils.isNotEmpty(mInvBusinessMoney.getmEtTextText())) entityTemp.setMoney(StringUtils.toDouble(mInvBusinessMoney.getmEtTextText(), 0d));
						if(StringUtils.isNotEmpty(mRdvBusinessDeliveryDate.getmTvTextText())) entityTemp.setDeliveryDate(mRdvBusinessDeliveryDate.getmTvTextText());
						if(StringUtils.isNotEmpty(mInvBusinessOthers.getmEtTextText())) entityTemp.setOthers(mInvBusinessOthers.getmEtTextText());
						
						if(userIds != null && userIds.length > 0) entityTemp.setVisitmanIds(StringUtils.toString(userIds, ";"));
						
						// 以JSON格式保存产品需求
						if(this.demandMap != null)
						{
							try
							{
								// Payload shape: {"demandList":[{keyId, productId, price, num,
								// requirements}, ...]}, where keyId is an empty string for a
								// demand that has no id yet.
								JSONObject demandListObject = new JSONObject();
								
								JSONArray demandListArray = new JSONArray();
								
								JSONObject object = null;
								
								for(Demand demand : this.demandMap.values())
								{
									object = new JSONObject();
									object.put("keyId", StringUtils.isNotEmpty(demand.getId()) ? demand.getId() : "");
									object.put("productId", demand.getProduct().getId());
									object.put("price", demand.getPrice());
									object.put("num", demand.getNum());
									object.put("requirements", demand.getRequirements());
									demandListArray.put(object);
								}
								
								demandListObject.put("demandList", demandListArray);
								
								entityTemp.setDemandListJson(demandListObject.toString());
							}
							catch(JSONException e)
							{
								// After this toast, DemandListJson stays unset and the method
								// still goes on to the approval check.
								AppContext.showToastShort("产品信息保存失败！");
								e.printStackTrace();
							}
						}
						
						// The base class's timestamp is carried with the save.
						entityTemp.setTimestamp(timestamp);
						// operateType 1 is an edit, so keyId becomes the record id; for other
						// types the id stays unset.
						switch (operateType) {
						case 1:
							entityTemp.setId(keyId);
							break;
						default:
							break;
						}
						isNeedApprove();
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Sends entityTemp as built by getValue, plus approver fields when that path was taken; both
	 * handler callbacks hide the wait dialog again.
	 */
	@Override
	protected void submit() {
		showWaitDialog();
		BusinessApi.createBusiness(entityTemp, new PublicBusinessResponseHandler(getActivity().getMainLooper(), entityTemp));
	}
	

	/**
	 * Handles the create or update reply on the main looper, reading operateType, entity and
	 * entityTemp from the fragment.
	 */
	class PublicBusinessResponseHandler extends OperationResponseHandler {

		public PublicBusinessResponseHandler(Looper looper, Object... args) {
			super(looper, args);
		}

		@Override
		public void onSuccess(int code, String responseString, Object[] args) throws Exception {

			hideWaitDialog();
			
			// The reply holds a Result plus optional KeyResult data, whose key names the screen to
			// open next.
			ResponseKeyResult result = AppContext.gson().fromJson(responseString, ResponseKeyResult.class);
			Result res = result.getResult();
			
			if(res != null && res.OK())
			{
				AppContext.showToastShort(R.string.business_publish_success);
				
				switch (operateType) {
				// New record: the detail screen or the contract table opens from the key data;
				// without data, the result's message is passed to the detail screen. The activity
				// then closes.
				case 0:
					// Tells listeners the business form changed; this branch passes 1 where the
					// edit branch passes 2.
					UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_BUSINESS", 5, 1, res.getErrorMessage());
					if(result.getData() != null)
					{
						KeyResult keyResult = result.getData();
						if("business".equals(keyResult.getKey())) 
						{
							BusinessPath.showBusinessDetail(getActivity(), keyResult.getValue(), null);
						}
						else if("contract".equals(keyResult.getKey())) 
						{
							ContractPath.showContractTable(getActivity(), keyResult.getValue(), true, null);
						}
					}
					else
					{
						BusinessPath.showBusinessDetail(getActivity(), res.getErrorMessage(), null);
					}
					getActivity().finish();
					break;
				// Edit: the business detail opens only when the record belongs to a negotiation,
				// while a contract key always opens the contract table.
				case 1:
					UIHelper.sendBroadFormChanged(getActivity(), "com.ralleria.app.FORM_BUSINESS", 5, 2, ((Business)entity).getId());
					if(result.getData() != null)
					{
						KeyResult keyResult = result.getData();
						if("business".equals(keyResult.getKey())) 
						{
							if(StringUtils.isNotEmpty(entityTemp.getNegotiationId()))
								BusinessPath.showBusinessDetail(getActivity(), keyResult.getValue(), null);
						}
						else if("contract".equals(keyResult.getKey())) 
						{
							ContractPath.showContractTable(getActivity(), keyResult.getValue(), true, null);
						}
					}
					else
					{
						if(StringUtils.isNotEmpty(entityTemp.getNegotiationId()))
							BusinessPath.showBusinessDetail(getActivity(), ((Business)entity).getId(), null);
					}
					
					getActivity().finish();
					break;
				default:
					break;
				}
			}
			else if(res == null)
			{
				// A missing Result counts as a failure with no message.
				onFailure(0, null, args);
			}
			else
			{
				onFailure(100, res.getErrorMessage(), args);
			}
			
		}

		
		/**
		 * Only code 100 shows the passed message; any other code shows the fixed failure string.
		 */
		@Override
		public void onFailure(int code, String errorMessage, Object[] args) {

			hideWaitDialog();
			// 提示错误消息
			AppContext.showToastShort(code != 100 ? getString(R.string.business_publish_fail) : errorMessage);
		}

	}
	
	/**
	 * Sends the record id, money and demand JSON to ask whether the price needs confirmation;
	 * MethodResponseHandler then picks the path that leads to submit. Protected, so subclasses can
	 * replace this step.
	 */
	protected void isNeedApprove() {
		showWaitDialog();
		BusinessApi.isNeedApprove(this.entityTemp.getId(), 
				this.entityTemp.getMoney(), 
				this.entityTemp.getDemandListJson(),  
				new MethodResponseHandler(getActivity().getMainLooper()));
	}
	
	/**
	 * Asks for a request description; the positive button stores the text as approverText and
	 * opens a single-member picker, whose choice returns under REQUEST_USER. Cancel ends the flow
	 * without saving.
	 */
	private void needApprove() {
		final InputAlertDialog dialog = new InputAlertDialog(getActivity(), "申请描述", "请输入申请描述");
        dialog.setTitle("合同金额与默认总价不匹配或产品单价发生修改，需要申请价格确认！");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton("选择确认人", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
            	String text = dialog.getContentText();
            	((Business)entityTemp).setApproverText(text);
                d.dismiss();
                UserPath.showMemberSinglePickListForResult(
        				BaseBusinessInputFragment.this, 
        				BaseBusinessInputFragment.REQUEST_USER, 
        				13, 
        				null);
            }
        });
        dialog.show();
	}
	
	/**
	 * Reply to the approval check; on both success paths submit runs only after the user confirms
	 * a dialog.
	 */
	class MethodResponseHandler extends OperationResponseHandler {

		public MethodResponseHandler(Looper looper, Object... args) {
			super(looper, args);
		}

		@Override
		public void onSuccess(int code, String responseString, Object[] args) throws Exception {

			hideWaitDialog();
			
			// On success, any message other than "1" leads to the plain submit confirm, and a
			// failed result shows its own message.
			Result res = Result.parse(responseString);
			
			if (res.OK()) {
				// 返回"1"表示需要申请价格确认
				if("1".equals(res.getErrorMessage()))
					needApprove();
				else
				{
					UIHelper.showSureDialog(getActivity(), 0, R.string.form_submit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submit();
						}
					});
				}

            } else {
				onFailure(100, res.getErrorMessage(), args);
            }
			
		}
		
		/**
		 * Follows the same code convention as the submit handler, but shows the operation failure
		 * text.
		 */
		@Override
		public void onFailure(int code, String errorMessage, Object[] args) {

			hideWaitDialog();
			// 提示错误消息
			AppContext.showToast(code != 100 ? getString(R.string.operation_publish_fail) : errorMessage);
		}

	}
}
