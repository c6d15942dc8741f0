package com.ralleria.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter sent as the "filters" JSON of a list request: every rule must hold (groupOp AND).
 */
public class Filter {

    public String groupOp = "AND";
    public List<Rule> rules = new ArrayList<>();

    public void addRule(Rule rule) {
        rules.add(rule);
    }

    public void addRule(List<Rule> rules) {
        this.rules.addAll(rules);
    }

    public void clearRules() {
        rules.clear();
    }
}
