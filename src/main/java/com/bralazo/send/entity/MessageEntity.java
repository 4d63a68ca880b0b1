package com.bralazo.send.entity;

import java.io.Serializable;

public class MessageEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
