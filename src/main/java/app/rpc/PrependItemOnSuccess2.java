package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependItemOnSuccess2 implements Messages.ValueCallback2<Messages.Item> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependItemOnSuccess2(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(Messages.Item item) {
        // On success the item goes ahead of every existing entry, so [a] becomes [item, a] before
        // replying.
        this.list.add(0, item);
        this.reply.reply(this.list);
    }
}
