package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependItemOnSuccess4 implements Messages.ValueCallback2<Messages.Item> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependItemOnSuccess4(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(Messages.Item item) {
        ArrayList arrayList = this.list;
        // Index 0 places the item before everything already present, e.g. [a, b] becomes [item, a,
        // b], and then replies.
        arrayList.add(0, item);
        this.reply.reply(this.list);
    }
}
