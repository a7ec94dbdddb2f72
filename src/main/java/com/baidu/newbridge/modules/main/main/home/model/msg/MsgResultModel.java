/*
 * Groups one stream result into optional parts held in nested classes: RunDetail's steps,
 * Functional's suggestion steps and Content's components, plus a risk level. Step is shared by run
 * steps and suggestions, so both arrive as a name with JSON content that needs a second parse.
 * Content wraps MsgResultContentItem, whose data is parsed separately. Any part missing from the
 * payload stays null, so callers check each one before reading it.
 */
package com.baidu.newbridge.modules.main.main.home.model.msg;

import com.baidu.newbridge.utils.KeepAttr;

import java.util.List;

/**
 * One result of a stream event: a run step (runDetail), an agent reply (content) or reply
 * suggestions (functional). riskLevel 0 accepts the user's message; 3 rolls the round back.
 */
public class MsgResultModel implements KeepAttr {

    private RunDetail runDetail;
    private Functional functional;
    private Content content;
    /**
     * Primitive, so a result that carries no risk level reads as 0.
     */
    private int riskLevel;

    public RunDetail getRunDetail() {
        return runDetail;
    }

    public void setRunDetail(RunDetail runDetail) {
        this.runDetail = runDetail;
    }

    public Functional getFunctional() {
        return functional;
    }

    public void setFunctional(Functional functional) {
        this.functional = functional;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    /**
     * Holds the run's steps in order. The list is null when absent.
     */
    public static class RunDetail implements KeepAttr {
        private List<Step> steps;

        public List<Step> getSteps() {
            return steps;
        }

        public void setSteps(List<Step> steps) {
            this.steps = steps;
        }
    }

    /**
     * A run step; name is a RunType name and content its JSON.
     */
    public static class Step implements KeepAttr {
        private String name;
        /**
         * Raw JSON whose shape depends on name, so it is parsed only after name has been checked.
         */
        private String content;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Reuses Step, so each suggestion is a name plus JSON content rather than plain text.
     */
    public static class Functional implements KeepAttr {
        private List<Step> suggestion;

        public List<Step> getSuggestion() {
            return suggestion;
        }

        public void setSuggestion(List<Step> suggestion) {
            this.suggestion = suggestion;
        }
    }

    /**
     * Holds the reply's components in order, and each one's data is parsed on its own.
     */
    public static class Content implements KeepAttr {
        private List<MsgResultContentItem> components;

        public List<MsgResultContentItem> getComponents() {
            return components;
        }

        public void setComponents(List<MsgResultContentItem> components) {
            this.components = components;
        }
    }
}
