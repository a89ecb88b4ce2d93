// Stand-in for the host's message domain base.
package com.kingdee.abi.message.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.message.model.po.MessagePO;
import com.kingdee.abi.message.model.vo.AbstractMessageDetailVO;

import java.sql.SQLException;

/**
 * Base of the domains that build the detail view of one message type.
 */
public abstract class AbstractMessageDomain {
    protected UserContext userContext;
    protected IDBExecutor dbExecutor;
    protected ITransactionManagement tx;

    public AbstractMessageDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
        this.userContext = userContext;
        this.dbExecutor = dbExecutor;
        this.tx = tx;
    }

    public abstract AbstractMessageDetailVO queryMessageDetailById(MessagePO messagePO, String userId) throws AbstractIntegratedException, SQLException;

    /**
     * Copies the base message fields from the stored message onto the view, for the given viewer.
     */
    protected void setBaseMessageVo(AbstractMessageDetailVO vo, MessagePO messagePO, String userId) {
        vo.setMessageId(messagePO.getId());
        vo.setBizId(messagePO.getBizId());
        vo.setTitle(messagePO.getTitle());
        vo.setContent(messagePO.getContent());
        vo.setUserId(userId);
    }
}
