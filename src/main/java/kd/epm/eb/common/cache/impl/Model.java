package kd.epm.eb.common.cache.impl;

import kd.bos.dataentity.entity.DynamicObject;

public class Model {
    private final DynamicObject model;

    private Model(DynamicObject model) {
        this.model = model;
    }

    /**
     * A null row is accepted; such a model is never an EB model.
     */
    public static Model of(DynamicObject model) {
        return new Model(model);
    }

    /** A model of the EB application (apptype "EB"); other models reach members through business models. */
    public boolean isModelByEB() {
        return model != null && "EB".equals(model.getString("apptype"));
    }
}
