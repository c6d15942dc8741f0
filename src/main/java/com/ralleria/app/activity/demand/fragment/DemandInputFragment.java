/*
 * Edits one Demand, a requested quantity and unit price for a product, and hands it back to the
 * calling activity. A product id or a serialized Demand arrives as an argument; with a product id,
 * initData asks BusinessApi for initial demand details, while sendRequestData fetches by keyId and
 * parseData turns the reply into a Demand. fillUI shows the product's read-only figures and the
 * editable fields, and a text watcher on the price and quantity fields reruns getSum so both
 * totals follow each edit. getValue validates the screen and writes it into the entity; submit
 * returns the entity with result code operateType, and the delete button returns it with code 3.
 */
package com.ralleria.app.activity.demand.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.selvivio.customwidget.tableview.InputView;
import com.selvivio.customwidget.tableview.ReadView;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.fragment.BaseInputFragment;
import com.ralleria.app.api.remote.BusinessApi;
import com.ralleria.app.model.entity.Demand;
import com.ralleria.app.model.entity.view.ProductView;
import com.ralleria.app.utils.ArithUtil;
import com.ralleria.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class DemandInputFragment extends BaseInputFragment<Demand> {
    /**
     * Prefix handed to the base class through getCacheKeyPrefix.
     */
    private static final String NEWS_CACHE_KEY = "demand_";
    /**
     * Page name reported to MobclickAgent from onResume and onPause.
     */
    private static final String FORM_SCREEN = "demand_input_screen";
    /**
     * Argument keys read by initCustomArguments: a serialized Demand to edit, and the id of its
     * product.
     */
    public final static String BUNDLE_KEY_DISPLAY_DEMAND = "BUNDLE_KEY_DISPLAY_DEMAND";
    public final static String BUNDLE_KEY_DISPLAY_PRODUCTID = "BUNDLE_KEY_DISPLAY_PRODUCTID";
    protected static final String TAG = "DemandInputFragment";

    private ReadView mRdvDemandProductName;
    private ReadView mRdvDemandProductCategoryName;
    private ReadView mRdvDemandProductPrice;
    private ReadView mRdvDemandProductCost;
    private ReadView mRdvDemandProductStock;
    private InputView mInvDemandNum;
    private InputView mInvDemandPrice;
    private ReadView mRdvDemandTotalPrice;
    private ReadView mRdvDemandTotalCost;
    private InputView mInvDemandRequirements;
    private Button mBtnSave;
    private Button mBtnDelete;

    /**
     * Set only from arguments; while it is empty, initData sends no request.
     */
    private String productId;

    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_demand_input;
    }

    @Override
    protected void initCustomArguments(Bundle args) {
        super.initCustomArguments(args);
        // Each key is optional; a missing key leaves productId null and entity unchanged.
        if(args.containsKey(BUNDLE_KEY_DISPLAY_PRODUCTID)) {
            productId = args.getString(BUNDLE_KEY_DISPLAY_PRODUCTID);
        }
        if(args.containsKey(BUNDLE_KEY_DISPLAY_DEMAND)) {
            entity = (Demand) args.getSerializable(BUNDLE_KEY_DISPLAY_DEMAND);
        }
    }

    @Override
	protected void initViews(View view) {
		super.initViews(view);
        mRdvDemandProductName = (ReadView) view.findViewById(R.id.input_demand_product_name);
        mRdvDemandProductCategoryName = (ReadView) view.findViewById(R.id.input_demand_product_categoryname);
        mRdvDemandProductPrice = (ReadView) view.findViewById(R.id.input_demand_product_price);
        mRdvDemandProductCost = (ReadView) view.findViewById(R.id.input_demand_product_cost);
        mRdvDemandProductStock = (ReadView) view.findViewById(R.id.input_demand_product_stock);
        mInvDemandNum =(InputView) view.findViewById(R.id.input_demand_totalnum);
        mInvDemandPrice = (InputView) view.findViewById(R.id.input_demand_price);
        mRdvDemandTotalPrice = (ReadView) view.findViewById(R.id.input_demand_totalprice);
        mRdvDemandTotalCost = (ReadView) view.findViewById(R.id.input_demand_totalcost);
        mInvDemandRequirements =(InputView) view.findViewById(R.id.input_demand_requirements);
        mBtnSave = (Button) view.findViewById(R.id.btn_save);
        mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
        // Delete is offered only when operateType is 1; any other value hides the button and
        // leaves only save.
        mBtnDelete.setVisibility(operateType == 1 ? View.VISIBLE : View.GONE);
        mBtnSave.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        // Both editable number fields share one watcher, so editing either one recomputes the
        // totals.
        mInvDemandPrice.getmEtText().addTextChangedListener(myTextWatcher);
        mInvDemandNum.getmEtText().addTextChangedListener(myTextWatcher);
	}

    @Override
    protected void initData() {
        // With no product id there is nothing to load, and the form keeps only what came in the
        // arguments.
        if(StringUtils.isNotEmpty(productId)) {
            BusinessApi.initDemandDetail(
                    productId,
                    mHandler);
        }
    }

    @Override
	protected void initDataWithOutRequest() {
		super.initDataWithOutRequest();
        // A Demand passed in the arguments is shown at once; without one, fillUI is skipped here,
        // so getSum never reads a null entity on this path.
        if (entity != null) {
            fillUI();
        }
	}

    @Override
    protected String getCacheKeyPrefix() {
        return NEWS_CACHE_KEY;
    }

    @Override
    protected void sendRequestData() {
        BusinessApi.getDemandDetail(
                keyId, mHandler);
    }

    @Override
    protected Demand parseData(String data) throws Exception {
        return Demand.parse(data);
    }

    @Override
    protected void fillUI() {
        // Product rows are filled only when the Demand carries a product; otherwise they keep
        // their current text.
        ProductView product = entity.getProduct();
        if (product != null) {
            mRdvDemandProductName.setTextValue(StringUtils.isNotEmpty(product.getName()) ? product.getName() : "");
            mRdvDemandProductCategoryName.setTextValue(StringUtils.isNotEmpty(product.getCategoryName()) ? product.getCategoryName() : "");
            // Amounts use a currency sign, thousands separators and two decimals, so 1234.5 shows
            // as ￥1,234.50.
            mRdvDemandProductPrice.setTextValue(String.format("￥%,.2f", product.getPrice()));
            mRdvDemandProductCost.setTextValue(String.format("￥%,.2f", product.getCost()));
            mRdvDemandProductStock.setTextValue(String.valueOf(product.getStock()));
        }
        // A quantity of 0 or less shows as 1 and a price of 0 or less as 0, so a fresh demand
        // starts at one unit.
        mInvDemandNum.setTextValue(entity.getNum() > 0 ? String.valueOf(entity.getNum()):"1");
        mInvDemandPrice.setTextValue(entity.getPrice() > 0 ? String.valueOf(entity.getPrice()) : "0");
        mRdvDemandTotalPrice.setTextValue(String.format("￥%,.2f", entity.getTotalPrice()));
        mRdvDemandTotalCost.setTextValue(String.format("￥%,.2f", entity.getTotalCost()));
        mInvDemandRequirements.setTextValue(StringUtils.isNotEmpty(entity.getRequirements()) ? entity.getRequirements() : "");
        // Replaces the stored totals just shown with totals computed from the fields as they now
        // read.
        getSum();
    }

    /**
     * 键盘事件
     */
    private TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recomputes on each change; the before and after hooks are left empty.
            getSum();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Recomputes both totals from the screen: price × quantity and product cost × quantity, each
     * rounded to 2 decimals. An empty or unparsable field counts as 0. For example, price 12.5 and quantity 3
     * show ￥37.50, and cost 8.333 × 3 = 24.999 shows ￥25.00.
     */
    private void getSum(){
        double price = 0;
        try {
            if(StringUtils.isNotEmpty(mInvDemandPrice.getmEtTextText())) {
                price = ArithUtil.round(Double.parseDouble(mInvDemandPrice.getmEtTextText()), 2);
            }
        } catch (NumberFormatException e) {
            price = 0;
        }
        // Cost is read from the entity's product, so price and quantity are the only form inputs
        // to the totals.
        double cost = entity.getProduct().getCost();
        double num = 0;
        try {
            if (StringUtils.isNotEmpty(mInvDemandNum.getmEtTextText())) {
                num = ArithUtil.round(Double.parseDouble(mInvDemandNum.getmEtTextText()), 2);
            }
        } catch (NumberFormatException e) {
            num = 0;
        }
        double totalprice = ArithUtil.round(ArithUtil.mul(price, num), 2);
        double totalcost = ArithUtil.round(ArithUtil.mul(cost, num), 2);
        mRdvDemandTotalPrice.setTextValue(String.format("￥%,.2f", totalprice));
        mRdvDemandTotalCost.setTextValue(String.format("￥%,.2f", totalcost));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveData();
                break;
            case R.id.btn_delete:
                // Result code 3 marks a deletion, with the Demand attached under the same "Demand"
                // key that submit uses.
                Intent intent = new Intent();
                intent.putExtra("Demand", entity);
                getActivity().setResult(3, intent);
                getActivity().finish();
            default:
                break;
        }
    }

    @Override
    protected boolean getValue() {
        boolean flag = true;
        double num = 0;
        String strNum = mInvDemandNum.getmEtTextText();
        if(StringUtils.isNotEmpty(strNum)) {
            num = ArithUtil.round(StringUtils.toDouble(strNum, 0), 2);
        }
        if(num <= 0) {
            AppContext.showToastShort("件数不能为空！");
            mInvDemandNum.requestFocus();
            flag = false;
        } else {
            entity.setNum(num);
            // An empty price is stored as 0; totals reuse the rounded price and quantity, so price
            // 9.99 and quantity 2 give a total of 19.98.
            entity.setPrice(StringUtils.isNotEmpty(mInvDemandPrice.getmEtTextText()) ?
                    ArithUtil.round(StringUtils.toDouble(mInvDemandPrice.getmEtTextText(), 0), 2) : 0);
            entity.setCost(entity.getProduct().getCost());
            entity.setTotalPrice(ArithUtil.round(ArithUtil.mul(entity.getPrice(), num), 2));
            entity.setTotalCost(ArithUtil.round(ArithUtil.mul(entity.getCost(), num), 2));
            // Empty requirements leave any earlier text on the entity as it was rather than
            // clearing it.
            if(StringUtils.isNotEmpty(mInvDemandRequirements.getmEtTextText())) {
                entity.setRequirements(mInvDemandRequirements.getmEtTextText());
            }
        }
        return flag;
    }

    @Override
    protected void submit() {
        Intent intent = new Intent();
        intent.putExtra("Demand", entity);
        // The result code is operateType itself, unlike the fixed 3 used for delete.
        getActivity().setResult(operateType, intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end calls are paired across onResume and onPause so each visit's page and
        // duration are counted once.
        MobclickAgent.onPageStart(FORM_SCREEN); //统计页面
        MobclickAgent.onResume(getActivity());          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FORM_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
