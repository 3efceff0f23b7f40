package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependItemOnSuccess1 implements Messages.ValueCallback2<Messages.Item> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependItemOnSuccess1(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(Messages.Item item) {
        // Inserting at index 0 shifts earlier entries right: [a, b] becomes [item, a, b]. The
        // reply then carries this same list.
        this.list.add(0, item);
        this.reply.reply(this.list);
    }
}
